/*
 * Binds the views of the activity_consumergetfile layout to typed fields: an app bar with back and
 * print buttons, a logo, a back label and a RelativeLayout container. The inflate overloads build
 * the tree and pass its root to bind. bind fetches six children in a fixed order and throws
 * NullPointerException naming the first id it cannot find. The root LinearLayout is stored twice,
 * as the private root and as getFileLayout, so both always point to the same view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class GetFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionBack;

  @NonNull
  public final LinearLayout getFileLayout;

  @NonNull
  public final LinearLayout appBar;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout printButton;

  @NonNull
  public final ImageView toolbarLogo;

  private GetFileBinding(@NonNull LinearLayout rootView, @NonNull TextView actionBack,
      @NonNull LinearLayout getFileLayout, @NonNull LinearLayout appBar,
      @NonNull LinearLayout backButton, @NonNull RelativeLayout container,
      @NonNull LinearLayout printButton, @NonNull ImageView toolbarLogo) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.getFileLayout = getFileLayout;
    this.appBar = appBar;
    this.backButton = backButton;
    this.container = container;
    this.printButton = printButton;
    this.toolbarLogo = toolbarLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GetFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GetFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; parent only supplies layout
    // params. Attaching happens below only when requested, and then parent must not be null, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_consumergetfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in a fixed order, and the first absent id decides the message. For example, if
   * both back_button and toolbar_logo are absent, the exception names back_button, because that
   * check comes first.
   */
  @NonNull
  public static GetFileBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.action_back;
      TextView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      // getFileLayout is the root cast, not a looked-up child. findChildViewById searches only
      // below the root, so the root could not be found by id. A root of another type throws
      // ClassCastException here.
      LinearLayout getFileLayout = (LinearLayout) rootView;

      id = R.id.appbar;
      LinearLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.back_button;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.print_button;
      LinearLayout printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      return new GetFileBinding(getFileLayout, actionBack, getFileLayout, appBar, backButton,
          container, printButton, toolbarLogo);
    }
    // Only reached after a break; id still holds the resource that failed, and getResourceName
    // turns it into the readable name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
