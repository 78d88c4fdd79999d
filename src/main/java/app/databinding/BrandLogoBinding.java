/*
 * Wraps an already inflated layout whose LinearLayout root holds a single ImageView found under
 * the brandLogo id; bind is the only way to create an instance.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class BrandLogoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView brandLogo;

  private BrandLogoBinding(@NonNull LinearLayout rootView, @NonNull ImageView brandLogo) {
    this.root = rootView;
    this.brandLogo = brandLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BrandLogoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.brandLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      return new BrandLogoBinding((LinearLayout) rootView, brandLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
