/*
 * Holds typed references to the views of the activity_about layout, found once by id so callers
 * need no repeated lookups. inflate builds the view tree and hands its root to bind. bind looks up
 * each required child in a fixed order and wraps the toolbar view in a ToolbarBinding. It then
 * returns a filled instance, or throws a NullPointerException naming the first id it could not
 * find. All fields are final and set only by the private constructor, so an instance keeps
 * referring to the views it was bound with.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView buildInfo;

  @NonNull
  public final CardView buildInfoCard;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ToolbarBinding toolbar;

  private AboutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull TextView buildInfo, @NonNull CardView buildInfoCard,
      @NonNull RelativeLayout container, @NonNull TextView titleText,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.buildInfo = buildInfo;
    this.buildInfoCard = buildInfoCard;
    this.container = container;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, which is the view bind needs. When attachToParent is true, parent must be non-null,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each id is stored just before its lookup, so after a break it names the missing view. For
    // example, if build_info is found but build_info_card is not, the message names
    // build_info_card.
    missingId: {
      // contentLayout is the root itself, not a child lookup, so it cannot be missing. The cast
      // throws ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.build_info;
      TextView buildInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (buildInfo == null) {
        break missingId;
      }

      id = R.id.build_info_card;
      CardView buildInfoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (buildInfoCard == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is kept as a nested binding built from the found view, not as a raw View.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AboutBinding((LinearLayout) rootView, contentLayout, buildInfo, buildInfoCard,
          container, titleText, binding_toolbar);
    }
    // Reached only through a break; getResourceName expands the int id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
