/*
 * Binds a shop detail row: a LinearLayout root with a left icon and a name text. bind is the only
 * factory, so it works on a view inflated elsewhere. It finds the icon, takes the root itself as
 * shopDetail, then finds the name, and throws naming the first id it cannot find.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ShopDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final LinearLayout shopDetail;

  @NonNull
  public final TextView shopDetailName;

  private ShopDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
      @NonNull LinearLayout shopDetail, @NonNull TextView shopDetailName) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.shopDetail = shopDetail;
    this.shopDetailName = shopDetailName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShopDetailBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      // No lookup and no change to id: the root serves as the shopDetail view, so a missing
      // shop_detail_name is still reported under its own id.
      LinearLayout shopDetail = (LinearLayout) rootView;

      id = R.id.shop_detail_name;
      TextView shopDetailName = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailName == null) {
        break missingId;
      }

      // Requires a LinearLayout root; shopDetail and getRoot() then refer to the same view.
      return new ShopDetailBinding((LinearLayout) rootView, leftIcon, shopDetail, shopDetailName);
    }
    // Reached only by a break, with id set to left_icon or shop_detail_name, whichever was missing
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
