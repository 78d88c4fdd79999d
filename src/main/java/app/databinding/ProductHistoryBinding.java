/*
 * Binds a LinearLayout-rooted product-history screen to fifteen required child views: icon and
 * text pairs for amount and validity dates, shop detail texts, a price row, a description, a left
 * icon and a table. It is built only through bind from a view the caller already inflated. bind
 * looks up each child by id in field order and either returns a binding over all fifteen or throws
 * naming the first id it could not find. The fields are final references to the live views, so
 * changes made through them show on the screen directly.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ProductHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView amountIcon;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TableLayout historyTable;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView productDesc;

  @NonNull
  public final TextView shopDetailName;

  @NonNull
  public final TextView shopDetailPrice;

  /**
   * shopDetailVat and shopDetailPrice are TextViews, while shopProductPrice below is a
   * LinearLayout container; the similar names refer to separate ids.
   */
  @NonNull
  public final TextView shopDetailVat;

  @NonNull
  public final LinearLayout shopProductPrice;

  @NonNull
  public final ImageView validFromIcon;

  @NonNull
  public final TextView validFromText;

  @NonNull
  public final ImageView validToIcon;

  @NonNull
  public final TextView validToText;

  @NonNull
  public final ImageView validityIcon;

  @NonNull
  public final TextView validityText;

  /**
   * Arguments must come in the same order as in the constructor call in bind; many share a type,
   * so a swapped pair still compiles but wires the wrong view to a field.
   */
  private ProductHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView amountIcon,
      @NonNull TextView amountText, @NonNull TableLayout historyTable, @NonNull ImageView leftIcon,
      @NonNull TextView productDesc, @NonNull TextView shopDetailName,
      @NonNull TextView shopDetailPrice, @NonNull TextView shopDetailVat,
      @NonNull LinearLayout shopProductPrice, @NonNull ImageView validFromIcon,
      @NonNull TextView validFromText, @NonNull ImageView validToIcon,
      @NonNull TextView validToText, @NonNull ImageView validityIcon,
      @NonNull TextView validityText) {
    this.rootView = rootView;
    this.amountIcon = amountIcon;
    this.amountText = amountText;
    this.historyTable = historyTable;
    this.leftIcon = leftIcon;
    this.productDesc = productDesc;
    this.shopDetailName = shopDetailName;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
    this.validFromIcon = validFromIcon;
    this.validFromText = validFromText;
    this.validToIcon = validToIcon;
    this.validToText = validToText;
    this.validityIcon = validityIcon;
    this.validityText = validityText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductHistoryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Worked case: with fifteen lookups, if validToText, the thirteenth, is absent, twelve views
      // are found and dropped, id holds R.id.validToText at the break, and the exception names it.
      id = R.id.amountIcon;
      ImageView amountIcon = ViewBindings.findChildViewById(rootView, id);
      if (amountIcon == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.historyTable;
      // findChildViewById is generic, so the TableLayout type here acts as a cast; a view of
      // another class under this id throws ClassCastException instead of breaking out.
      TableLayout historyTable = ViewBindings.findChildViewById(rootView, id);
      if (historyTable == null) {
        break missingId;
      }

      // Ids mix camelCase and snake_case, for example left_icon beside historyTable, so each must
      // be copied exactly as written in the layout.
      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.product_desc;
      TextView productDesc = ViewBindings.findChildViewById(rootView, id);
      if (productDesc == null) {
        break missingId;
      }

      id = R.id.shop_detail_name;
      TextView shopDetailName = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailName == null) {
        break missingId;
      }

      id = R.id.shop_detail_price;
      TextView shopDetailPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailPrice == null) {
        break missingId;
      }

      id = R.id.shop_detail_vat;
      TextView shopDetailVat = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailVat == null) {
        break missingId;
      }

      id = R.id.shop_product_price;
      LinearLayout shopProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopProductPrice == null) {
        break missingId;
      }

      id = R.id.validFromIcon;
      ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (validFromIcon == null) {
        break missingId;
      }

      id = R.id.validFromText;
      TextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.validToIcon;
      ImageView validToIcon = ViewBindings.findChildViewById(rootView, id);
      if (validToIcon == null) {
        break missingId;
      }

      id = R.id.validToText;
      TextView validToText = ViewBindings.findChildViewById(rootView, id);
      if (validToText == null) {
        break missingId;
      }

      id = R.id.validityIcon;
      ImageView validityIcon = ViewBindings.findChildViewById(rootView, id);
      if (validityIcon == null) {
        break missingId;
      }

      id = R.id.validityText;
      TextView validityText = ViewBindings.findChildViewById(rootView, id);
      if (validityText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must be a LinearLayout or the cast
      // throws.
      return new ProductHistoryBinding((LinearLayout) rootView, amountIcon, amountText,
          historyTable, leftIcon, productDesc, shopDetailName, shopDetailPrice, shopDetailVat,
          shopProductPrice, validFromIcon, validFromText, validToIcon, validToText, validityIcon,
          validityText);
    }
    // Runs only after a break; getResourceName yields the full resource name of the failing id for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
