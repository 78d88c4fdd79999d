/*
 * Holds typed references to the promotion info page's button, link, texts and logo. inflate
 * creates the layout, and bind resolves each child by id. The object is built only if every child
 * is present and the root is a ConstraintLayout. Otherwise a NullPointerException names the first
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class PromotionInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView notNowLink;

  @NonNull
  public final TextView title;

  private PromotionInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull TextView description, @NonNull ImageView logo, @NonNull TextView notNowLink,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.description = description;
    this.logo = logo;
    this.notNowLink = notNowLink;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromotionInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromotionInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the page root itself. A given parent only
    // supplies layout parameters, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.promotion_info_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromotionInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    // id is updated before each lookup so that, after a break, it still names the view that
    // failed.
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Field names differ from layout ids here: description comes from descriptionTextView, logo
      // from logoImageView and title from titleTextView. The exception reports the layout id, not
      // the field name.
      id = R.id.descriptionTextView;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.notNowLink;
      TextView notNowLink = ViewBindings.findChildViewById(rootView, id);
      if (notNowLink == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the page root is not a ConstraintLayout.
      return new PromotionInfoBinding((ConstraintLayout) rootView, actionButton, description, logo,
          notNowLink, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
