/*
 * Binds the views of a no-network screen: a retry button, a usage message, an inner
 * ConstraintLayout with id Nonetwork, and a nested ImageLayoutBinding. Only bind is provided, so
 * the view tree must be inflated elsewhere first. bind checks the children in order and throws
 * NullPointerException naming the first missing id. The root ConstraintLayout is stored as both
 * the private root and nonetworkLayout, so getRoot() and nonetworkLayout return the same object.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class NoNetworkBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * A child ConstraintLayout found by id, separate from the root that nonetworkLayout holds.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout Nonetwork;

  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout nonetworkLayout;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final TextView usageMessage;

  private NoNetworkBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout Nonetwork,
      @NonNull ImageLayoutBinding imageLayout,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout nonetworkLayout,
      @NonNull Button noNetworkRetryButton, @NonNull TextView usageMessage) {
    this.rootView = rootView;
    this.Nonetwork = Nonetwork;
    this.imageLayout = imageLayout;
    this.nonetworkLayout = nonetworkLayout;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.usageMessage = usageMessage;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoNetworkBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.Nonetwork;
      androidx.constraintlayout.widget.ConstraintLayout Nonetwork = ViewBindings.findChildViewById(rootView, id);
      if (Nonetwork == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      // Fetched as a plain View; ImageLayoutBinding.bind then resolves the views inside this
      // subtree.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      // The root is cast, not looked up, because findChildViewById searches only below the root.
      // This cast runs after the nested image binding is built; a root of another type throws
      // ClassCastException here.
      androidx.constraintlayout.widget.ConstraintLayout nonetworkLayout = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.usageMessage;
      TextView usageMessage = ViewBindings.findChildViewById(rootView, id);
      if (usageMessage == null) {
        break missingId;
      }

      // The same root object is passed both as the private root and as nonetworkLayout.
      return new NoNetworkBinding(nonetworkLayout, Nonetwork, binding_imageLayout,
          nonetworkLayout, noNetworkRetryButton, usageMessage);
    }
    // Only reached after a break. Because the checks run in order, a missing Nonetwork view is
    // reported before anything about imageLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
