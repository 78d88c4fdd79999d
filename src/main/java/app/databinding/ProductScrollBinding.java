/*
 * Binds the product scroll layout, whose LinearLayout root holds a ScrollView and an included
 * product-extras layout. bind is the only factory here, so it works on a view already inflated
 * elsewhere. It finds the included view and wraps it in a ProductExtrasBinding, takes the root
 * itself as productDescriptionLayout, then finds the ScrollView. If any lookup fails, it throws
 * with the first missing id's name.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ProductScrollBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding over the included layout, not a raw view; the extras' own children are reached
   * through it.
   */
  @NonNull
  public final ProductExtrasBinding productDescription;

  @NonNull
  public final LinearLayout productDescriptionLayout;

  @NonNull
  public final ScrollView productScrollView;

  private ProductScrollBinding(@NonNull LinearLayout rootView,
      @NonNull ProductExtrasBinding productDescription,
      @NonNull LinearLayout productDescriptionLayout, @NonNull ScrollView productScrollView) {
    this.rootView = rootView;
    this.productDescription = productDescription;
    this.productDescriptionLayout = productDescriptionLayout;
    this.productScrollView = productScrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductScrollBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.productDescription;
      // Found as a plain View so it can be null-checked before the nested bind.
      View productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }
      // Runs before productScrollView is looked up, so an exception from this nested bind surfaces
      // ahead of a missing scroll view.
      ProductExtrasBinding binding_productDescription = ProductExtrasBinding.bind(productDescription);

      // The root itself, taken by cast with no lookup; it and getRoot() return the same
      // LinearLayout.
      LinearLayout productDescriptionLayout = (LinearLayout) rootView;

      id = R.id.productScrollView;
      ScrollView productScrollView = ViewBindings.findChildViewById(rootView, id);
      if (productScrollView == null) {
        break missingId;
      }

      return new ProductScrollBinding((LinearLayout) rootView, binding_productDescription,
          productDescriptionLayout, productScrollView);
    }
    // Reached only by a break, with id holding productDescription or productScrollView, whichever
    // was missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
