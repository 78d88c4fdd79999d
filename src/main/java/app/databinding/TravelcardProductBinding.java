/*
 * Gives typed access to the views of the list_item_travelcard_product layout. Its CardView root
 * holds a product's name, price, VAT and identification-required texts, along with a buy area, a
 * shop image, a guideline and a separator. inflate builds the tree and hands its root to bind,
 * which checks ten required descendants in a fixed order and only then constructs the instance.
 * There is no inflate taking only an inflater, so callers always pass a parent argument and say
 * whether to attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class TravelcardProductBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; no public field refers to the root.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout buyImageLayout;

  @NonNull
  public final TextView buyText;

  /**
   * Typed as plain View, so a view of any class under separator_line passes the lookup.
   */
  @NonNull
  public final View separatorLine;

  @NonNull
  public final ImageView shopImage;

  /**
   * Found by the same descendant lookup as the visible views, so a missing guideline stops binding
   * just as a missing text would.
   */
  @NonNull
  public final Guideline shopImageGuideline;

  @NonNull
  public final TextView travelcardProductIdentificationRequired;

  @NonNull
  public final TextView travelcardProductName;

  @NonNull
  public final TextView travelcardProductPrice;

  @NonNull
  public final TextView travelcardProductVat;

  /**
   * A ConstraintLayout found below the root under travelcard_topup_product_layout; it is a
   * descendant, not the CardView root.
   */
  @NonNull
  public final ConstraintLayout travelcardTopupProductLayout;

  private TravelcardProductBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout buyImageLayout, @NonNull TextView buyText,
      @NonNull View separatorLine, @NonNull ImageView shopImage,
      @NonNull Guideline shopImageGuideline,
      @NonNull TextView travelcardProductIdentificationRequired,
      @NonNull TextView travelcardProductName, @NonNull TextView travelcardProductPrice,
      @NonNull TextView travelcardProductVat,
      @NonNull ConstraintLayout travelcardTopupProductLayout) {
    this.rootView = rootView;
    this.buyImageLayout = buyImageLayout;
    this.buyText = buyText;
    this.separatorLine = separatorLine;
    this.shopImage = shopImage;
    this.shopImageGuideline = shopImageGuideline;
    this.travelcardProductIdentificationRequired = travelcardProductIdentificationRequired;
    this.travelcardProductName = travelcardProductName;
    this.travelcardProductPrice = travelcardProductPrice;
    this.travelcardProductVat = travelcardProductVat;
    this.travelcardTopupProductLayout = travelcardTopupProductLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelcardProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent supplies only layout parameters. Attaching below
    // needs a non-null parent when attachToParent is true, and with false the caller's container
    // decides when to attach.
    View root = inflater.inflate(R.layout.list_item_travelcard_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelcardProductBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buy_image_layout;
      // The lookup's result is cast to ConstraintLayout at this assignment, so a view of another
      // class under this id throws ClassCastException rather than breaking out.
      ConstraintLayout buyImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyImageLayout == null) {
        break missingId;
      }

      id = R.id.buy_text;
      TextView buyText = ViewBindings.findChildViewById(rootView, id);
      if (buyText == null) {
        break missingId;
      }

      id = R.id.separator_line;
      View separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.shop_image;
      ImageView shopImage = ViewBindings.findChildViewById(rootView, id);
      if (shopImage == null) {
        break missingId;
      }

      id = R.id.shop_image_guideline;
      Guideline shopImageGuideline = ViewBindings.findChildViewById(rootView, id);
      if (shopImageGuideline == null) {
        break missingId;
      }

      id = R.id.travelcard_product_identification_required;
      TextView travelcardProductIdentificationRequired = ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductIdentificationRequired == null) {
        break missingId;
      }

      id = R.id.travelcard_product_name;
      TextView travelcardProductName = ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductName == null) {
        break missingId;
      }

      id = R.id.travelcard_product_price;
      TextView travelcardProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductPrice == null) {
        break missingId;
      }

      id = R.id.travelcard_product_vat;
      TextView travelcardProductVat = ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductVat == null) {
        break missingId;
      }

      id = R.id.travelcard_topup_product_layout;
      ConstraintLayout travelcardTopupProductLayout = ViewBindings.findChildViewById(rootView, id);
      if (travelcardTopupProductLayout == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a CardView; any other type throws
      // ClassCastException after every lookup has passed.
      return new TravelcardProductBinding((CardView) rootView, buyImageLayout, buyText,
          separatorLine, shopImage, shopImageGuideline, travelcardProductIdentificationRequired,
          travelcardProductName, travelcardProductPrice, travelcardProductVat,
          travelcardTopupProductLayout);
    }
    // id holds the lookup that broke out. For example, with travelcard_product_price missing, the
    // message names that id, while the five views looked up before it were already found and the
    // later ones are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
