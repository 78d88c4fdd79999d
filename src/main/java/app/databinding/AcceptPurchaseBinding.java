/*
 * Binds the views of the activity_accept_purchase layout into one object of typed, non-null
 * fields, so callers reach each widget without repeated lookups. Callers either inflate the layout
 * through one of the inflate methods or hand an already inflated root to bind. Both routes end in
 * bind, which looks up every required child by id and calls the private constructor only once all
 * are found. The appbar child is wrapped in its own ToolbarBinding rather than kept as a plain
 * view. If any id is absent, no object is built and a NullPointerException names the first missing
 * id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.milafen.paikkuri.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AcceptPurchaseBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; bind casts the inflated root to ScrollView, so the
   * layout's top element has to be one.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final TextView textView;

  @NonNull
  public final LinearLayout acceptLayout;

  @NonNull
  public final ImageView acceptPurchaseLogo;

  /**
   * A nested binding built from the view with id appbar, not a plain view; the toolbar's own
   * fields are reached through it.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final Button confirmButton;

  /**
   * dot1Circle to dot4Circle and pinDot1 to pinDot4 are typed only as View, so callers get no
   * widget-specific methods on them without a cast.
   */
  @NonNull
  public final View dot1Circle;

  @NonNull
  public final View dot2Circle;

  @NonNull
  public final View dot3Circle;

  @NonNull
  public final View dot4Circle;

  @NonNull
  public final TableLayout fingerPrintConfirmArea;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final TableLayout mainPinTableArea;

  @NonNull
  public final LinearLayout paymentMethodLayout;

  @NonNull
  public final TextView paymentMethodName;

  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final LinearLayout pinDots;

  @NonNull
  public final EditText pinEdit;

  @NonNull
  public final TextView shopDetailName;

  @NonNull
  public final TextView shopDetailPrice;

  @NonNull
  public final TextView shopDetailVat;

  @NonNull
  public final LinearLayout shopProductPrice;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtWarning;

  /**
   * Private so that instances only come from bind, which has already checked every argument for
   * null; the constructor just stores them.
   */
  private AcceptPurchaseBinding(@NonNull ScrollView rootView, @NonNull TextView textView,
      @NonNull LinearLayout acceptLayout, @NonNull ImageView acceptPurchaseLogo,
      @NonNull ToolbarBinding appBar, @NonNull Button confirmButton, @NonNull View dot1Circle,
      @NonNull View dot2Circle, @NonNull View dot3Circle, @NonNull View dot4Circle,
      @NonNull TableLayout fingerPrintConfirmArea, @NonNull AppCompatImageView leftIcon,
      @NonNull TableLayout mainPinTableArea, @NonNull LinearLayout paymentMethodLayout,
      @NonNull TextView paymentMethodName, @NonNull View pinDot1, @NonNull View pinDot2,
      @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDots,
      @NonNull EditText pinEdit, @NonNull TextView shopDetailName, @NonNull TextView shopDetailPrice,
      @NonNull TextView shopDetailVat, @NonNull LinearLayout shopProductPrice,
      @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
    this.root = rootView;
    this.textView = textView;
    this.acceptLayout = acceptLayout;
    this.acceptPurchaseLogo = acceptPurchaseLogo;
    this.appBar = appBar;
    this.confirmButton = confirmButton;
    this.dot1Circle = dot1Circle;
    this.dot2Circle = dot2Circle;
    this.dot3Circle = dot3Circle;
    this.dot4Circle = dot4Circle;
    this.fingerPrintConfirmArea = fingerPrintConfirmArea;
    this.leftIcon = leftIcon;
    this.mainPinTableArea = mainPinTableArea;
    this.paymentMethodLayout = paymentMethodLayout;
    this.paymentMethodName = paymentMethodName;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDots = pinDots;
    this.pinEdit = pinEdit;
    this.shopDetailName = shopDetailName;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
    this.txtMessage = txtMessage;
    this.txtWarning = txtWarning;
  }

  /**
   * Returns the same ScrollView that bind received, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * Shortcut that passes no parent and does not attach, so the inflater has no parent to create
   * layout params from.
   */
  @NonNull
  public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_accept_purchase and then binds it; attachToParent set to true requires a
   * non-null parent, because parent.addView is called on it directly.
   */
  @NonNull
  public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching: the parent only supplies layout params, and the
    // attach is done by addView below, so bind always receives the layout's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.activity_accept_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works for any view whose tree holds all the listed ids, not only one made by inflate; ids are
   * checked in a fixed order, so the one reported is the first missing in that order, not
   * necessarily the only one.
   */
  @NonNull
  public static AcceptPurchaseBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Example: if accept_layout is absent but TextView is present, this check passes, the next
      // one breaks out with id still set to R.id.accept_layout, and the message ends with that
      // resource's name, of the form package:id/accept_layout.
      id = R.id.TextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.accept_layout;
      LinearLayout acceptLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptLayout == null) {
        break missingId;
      }

      id = R.id.accept_purchase_logo;
      ImageView acceptPurchaseLogo = ViewBindings.findChildViewById(rootView, id);
      if (acceptPurchaseLogo == null) {
        break missingId;
      }

      // The appbar view is fetched as a plain View, because it is handed to ToolbarBinding.bind
      // rather than stored itself.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so anything thrown while binding the toolbar surfaces
      // before later ids such as confirmButton are checked.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dot1Circle;
      View dot1Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot1Circle == null) {
        break missingId;
      }

      id = R.id.dot2Circle;
      View dot2Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot2Circle == null) {
        break missingId;
      }

      id = R.id.dot3Circle;
      View dot3Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot3Circle == null) {
        break missingId;
      }

      id = R.id.dot4Circle;
      View dot4Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot4Circle == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmArea;
      TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmArea == null) {
        break missingId;
      }

      id = R.id.left_icon;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.mainPinTableArea;
      TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
      if (mainPinTableArea == null) {
        break missingId;
      }

      id = R.id.payment_method_layout;
      LinearLayout paymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodLayout == null) {
        break missingId;
      }

      id = R.id.payment_method_name;
      TextView paymentMethodName = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodName == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.pinDots;
      LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.pinEdit;
      EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
      if (pinEdit == null) {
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

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view; the cast throws ClassCastException if
      // the root is not a ScrollView, even though all child checks have passed.
      return new AcceptPurchaseBinding((ScrollView) rootView, textView, acceptLayout,
          acceptPurchaseLogo, appBar, confirmButton, dot1Circle, dot2Circle, dot3Circle, dot4Circle,
          fingerPrintConfirmArea, leftIcon, mainPinTableArea, paymentMethodLayout, paymentMethodName,
          pinDot1, pinDot2, pinDot3, pinDot4, pinDots, pinEdit, shopDetailName, shopDetailPrice,
          shopDetailVat, shopProductPrice, txtMessage, txtWarning);
    }
    // id still holds the last id assigned before the break, which is the one whose lookup returned
    // null; getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
