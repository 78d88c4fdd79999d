/*
 * Binds one list_item_travelcard_flex_product item: a CardView root holding fifteen required
 * children. These include buy controls, a loading indicator and text, a separator, an EditText
 * between two Buttons, and name, price, VAT, info and period-error texts. The single inflate
 * method creates the card and passes it to bind. bind looks up every child by identifier in a
 * fixed order and throws a NullPointerException naming the first one absent, so a constructed
 * binding holds no null view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class TravelcardFlexProductItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout buyImageLayout;

  @NonNull
  public final TextView buyText;

  @NonNull
  public final ProgressBar loadingIcon;

  @NonNull
  public final LinearLayout quickPeriodContainer;

  /**
   * Typed as plain View, so the lookup accepts any view class carrying R.id.separator_line.
   */
  @NonNull
  public final View separatorLine;

  @NonNull
  public final ImageView shopImage;

  @NonNull
  public final Button travelcardFlexDecreaseSelectedDay;

  @NonNull
  public final Button travelcardFlexIncreaseSelectedDay;

  @NonNull
  public final TextView travelcardFlexInfo;

  /**
   * An EditText, so its content is user-editable; this binding only exposes it and does not read
   * or validate the text.
   */
  @NonNull
  public final EditText travelcardFlexInputDayTextfield;

  @NonNull
  public final TextView travelcardPeriodErrorText;

  @NonNull
  public final TextView travelcardProductLoading;

  @NonNull
  public final TextView travelcardProductName;

  @NonNull
  public final TextView travelcardProductPrice;

  @NonNull
  public final TextView travelcardProductVat;

  /**
   * Takes the root plus the fifteen children in the same order bind finds them. Only bind calls
   * this private constructor, so the arguments are known to be non-null.
   */
  private TravelcardFlexProductItemBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout buyImageLayout, @NonNull TextView buyText,
      @NonNull ProgressBar loadingIcon, @NonNull LinearLayout quickPeriodContainer,
      @NonNull View separatorLine, @NonNull ImageView shopImage,
      @NonNull Button travelcardFlexDecreaseSelectedDay,
      @NonNull Button travelcardFlexIncreaseSelectedDay, @NonNull TextView travelcardFlexInfo,
      @NonNull EditText travelcardFlexInputDayTextfield,
      @NonNull TextView travelcardPeriodErrorText, @NonNull TextView travelcardProductLoading,
      @NonNull TextView travelcardProductName, @NonNull TextView travelcardProductPrice,
      @NonNull TextView travelcardProductVat) {
    this.rootView = rootView;
    this.buyImageLayout = buyImageLayout;
    this.buyText = buyText;
    this.loadingIcon = loadingIcon;
    this.quickPeriodContainer = quickPeriodContainer;
    this.separatorLine = separatorLine;
    this.shopImage = shopImage;
    this.travelcardFlexDecreaseSelectedDay = travelcardFlexDecreaseSelectedDay;
    this.travelcardFlexIncreaseSelectedDay = travelcardFlexIncreaseSelectedDay;
    this.travelcardFlexInfo = travelcardFlexInfo;
    this.travelcardFlexInputDayTextfield = travelcardFlexInputDayTextfield;
    this.travelcardPeriodErrorText = travelcardPeriodErrorText;
    this.travelcardProductLoading = travelcardProductLoading;
    this.travelcardProductName = travelcardProductName;
    this.travelcardProductPrice = travelcardProductPrice;
    this.travelcardProductVat = travelcardProductVat;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelcardFlexProductItemBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each of the fifteen lookups and read only after a break, so the error
    // names the view that failed. For example, with buy_text present but R.id.loadingIcon absent,
    // the message names the loadingIcon resource and the remaining twelve lookups never run.
    missingId: {
      id = R.id.buy_image_layout;
      ConstraintLayout buyImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyImageLayout == null) {
        break missingId;
      }

      id = R.id.buy_text;
      TextView buyText = ViewBindings.findChildViewById(rootView, id);
      if (buyText == null) {
        break missingId;
      }

      id = R.id.loadingIcon;
      ProgressBar loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = R.id.quickPeriodContainer;
      LinearLayout quickPeriodContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickPeriodContainer == null) {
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

      id = R.id.travelcard_flex_decrease_selected_day;
      // Both day buttons are typed Button. A view with this identifier but an unrelated class
      // would fail at the assignment with ClassCastException rather than yielding null.
      Button travelcardFlexDecreaseSelectedDay = ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexDecreaseSelectedDay == null) {
        break missingId;
      }

      id = R.id.travelcard_flex_increase_selected_day;
      Button travelcardFlexIncreaseSelectedDay = ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexIncreaseSelectedDay == null) {
        break missingId;
      }

      id = R.id.travelcard_flex_info;
      TextView travelcardFlexInfo = ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexInfo == null) {
        break missingId;
      }

      id = R.id.travelcard_flex_input_day_textfield;
      EditText travelcardFlexInputDayTextfield = ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexInputDayTextfield == null) {
        break missingId;
      }

      id = R.id.travelcard_period_error_text;
      TextView travelcardPeriodErrorText = ViewBindings.findChildViewById(rootView, id);
      if (travelcardPeriodErrorText == null) {
        break missingId;
      }

      id = R.id.travelcard_product_loading;
      TextView travelcardProductLoading = ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductLoading == null) {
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

      // The root is cast to CardView, and this cast is the only check on its type; a different
      // root class throws ClassCastException after all children were found.
      return new TravelcardFlexProductItemBinding((CardView) rootView, buyImageLayout, buyText,
          loadingIcon, quickPeriodContainer, separatorLine, shopImage,
          travelcardFlexDecreaseSelectedDay, travelcardFlexIncreaseSelectedDay, travelcardFlexInfo,
          travelcardFlexInputDayTextfield, travelcardPeriodErrorText, travelcardProductLoading,
          travelcardProductName, travelcardProductPrice, travelcardProductVat);
    }
    // getResourceName turns the stored identifier into its package-qualified resource name for the
    // message, of the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TravelcardFlexProductItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off, so parent, when not null, only supplies layout parameters for
    // the card. Adding to parent is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_travelcard_flex_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the freshly inflated card, so a layout edit that drops or renames any of the
    // fifteen identifiers shows up here as a NullPointerException at inflation time.
    return bind(root);
  }
}
