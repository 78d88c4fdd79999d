/*
 * Binds an error screen whose ConstraintLayout root contains a description text, an inner
 * ConstraintLayout, an OK button and an included image layout wrapped by ImageLayoutBinding. Only
 * bind is offered, so callers must already have the inflated view tree. A missing child aborts
 * bind with a NullPointerException naming its resource.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView errorDesc;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final Button errorOkButton;

  @NonNull
  public final ImageLayoutBinding imageLayout;

  /**
   * Refers to the same object as the root returned by getRoot, not to a separate child view.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  private ErrorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorDesc,
      @NonNull ConstraintLayout errorLayout, @NonNull Button errorOkButton,
      @NonNull ImageLayoutBinding imageLayout, @NonNull ConstraintLayout rootContainer) {
    this.rootView = rootView;
    this.errorDesc = errorDesc;
    this.errorLayout = errorLayout;
    this.errorOkButton = errorOkButton;
    this.imageLayout = imageLayout;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.errorDesc;
      TextView errorDesc = ViewBindings.findChildViewById(rootView, id);
      if (errorDesc == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      ConstraintLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.errorOkButton;
      Button errorOkButton = ViewBindings.findChildViewById(rootView, id);
      if (errorOkButton == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // The included layout's own children are resolved by ImageLayoutBinding.bind, and anything
      // it throws propagates out of this method.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      // No lookup is needed because the root itself serves as this container, so no failure here
      // can name an identifier; a root that is not a ConstraintLayout throws ClassCastException
      // instead.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      return new ErrorBinding((ConstraintLayout) rootView, errorDesc, errorLayout, errorOkButton,
          binding_imageLayout, rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
