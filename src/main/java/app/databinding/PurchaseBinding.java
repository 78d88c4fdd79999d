/*
 * Binds the views of activity_purchase into one object, where six of the fields are themselves
 * bindings built from child views rather than plain views. inflate creates the layout and passes
 * its root to bind. bind finds each required child by id, wraps those six by calling the matching
 * nested bind, and builds the object only when all succeed. The root ConstraintLayout is stored
 * twice, as root and as rootLayout. A missing id stops the walk and ends in a NullPointerException
 * naming that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import net.milafen.paikkuri.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * appBarLayout is the view found by id appBarLayout, separate from appBar, which wraps the view
   * with id appbar; the two ids differ only by case.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final ConstraintLayout cardContentLayout;

  /**
   * Same object as root: bind assigns the root view itself here instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView notBuyableMessage;

  @NonNull
  public final ImageView partnerLogo;

  @NonNull
  public final View productDivider;

  /**
   * productInfo, productName, productVariantLayout, purchaseDetails and purchaseTotalView hold
   * nested bindings, not views; each wraps the child view with the matching id, and its fields are
   * reached through it.
   */
  @NonNull
  public final ProductScrollBinding productInfo;

  @NonNull
  public final ShopDetailBinding productName;

  @NonNull
  public final ProductVariantBinding productVariantLayout;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final LinearLayout purchaseButtonAndTotal;

  @NonNull
  public final CardView purchaseCard;

  @NonNull
  public final PaymentMethodBinding purchaseDetails;

  @NonNull
  public final PriceBreakdownBinding purchaseTotalView;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Found by its own id toolbar, apart from the appBar binding.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; only bind creates instances, passing nested bindings already built.
   */
  private PurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ToolbarBinding appBar,
      @NonNull ConstraintLayout cardContentLayout, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView notBuyableMessage, @NonNull ImageView partnerLogo,
      @NonNull View productDivider, @NonNull ProductScrollBinding productInfo,
      @NonNull ShopDetailBinding productName, @NonNull ProductVariantBinding productVariantLayout,
      @NonNull Button purchaseButton, @NonNull LinearLayout purchaseButtonAndTotal,
      @NonNull CardView purchaseCard, @NonNull PaymentMethodBinding purchaseDetails,
      @NonNull PriceBreakdownBinding purchaseTotalView, @NonNull NestedScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.root = rootView;
    this.appBarLayout = appBarLayout;
    this.appBar = appBar;
    this.cardContentLayout = cardContentLayout;
    this.rootLayout = rootLayout;
    this.notBuyableMessage = notBuyableMessage;
    this.partnerLogo = partnerLogo;
    this.productDivider = productDivider;
    this.productInfo = productInfo;
    this.productName = productName;
    this.productVariantLayout = productVariantLayout;
    this.purchaseButton = purchaseButton;
    this.purchaseButtonAndTotal = purchaseButtonAndTotal;
    this.purchaseCard = purchaseCard;
    this.purchaseDetails = purchaseDetails;
    this.purchaseTotalView = purchaseTotalView;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Shortcut that passes no parent and leaves the root unattached, so the inflater has no parent
   * to derive layout params from.
   */
  @NonNull
  public static PurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent because addView is called on it directly.
   */
  @NonNull
  public static PurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the layout's own root, which bind needs; attaching is
    // done by addView instead.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The appbar view is found as a plain View and handed to ToolbarBinding.bind; any exception
      // from that call propagates before later ids are checked.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.cardContentLayout;
      ConstraintLayout cardContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardContentLayout == null) {
        break missingId;
      }

      // No lookup for rootLayout: it is rootView itself, so it cannot be missing, and a root that
      // is not a ConstraintLayout fails here with ClassCastException before the remaining checks
      // run.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.notBuyableMessage;
      TextView notBuyableMessage = ViewBindings.findChildViewById(rootView, id);
      if (notBuyableMessage == null) {
        break missingId;
      }

      id = R.id.partnerLogo;
      ImageView partnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (partnerLogo == null) {
        break missingId;
      }

      id = R.id.productDivider;
      View productDivider = ViewBindings.findChildViewById(rootView, id);
      if (productDivider == null) {
        break missingId;
      }

      // Each of these views is checked for null before its nested bind runs, so a missing one is
      // reported by its own id, such as productInfo, rather than by an id inside it.
      id = R.id.productInfo;
      View productInfo = ViewBindings.findChildViewById(rootView, id);
      if (productInfo == null) {
        break missingId;
      }
      ProductScrollBinding productInfoBinding = ProductScrollBinding.bind(productInfo);

      id = R.id.productName;
      View productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }
      ShopDetailBinding productNameBinding = ShopDetailBinding.bind(productName);

      id = R.id.productVariantLayout;
      View productVariantLayout = ViewBindings.findChildViewById(rootView, id);
      if (productVariantLayout == null) {
        break missingId;
      }
      ProductVariantBinding productVariantLayoutBinding = ProductVariantBinding.bind(productVariantLayout);

      id = R.id.purchaseButton;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.purchaseButtonAndTotal;
      LinearLayout purchaseButtonAndTotal = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButtonAndTotal == null) {
        break missingId;
      }

      id = R.id.purchaseCard;
      CardView purchaseCard = ViewBindings.findChildViewById(rootView, id);
      if (purchaseCard == null) {
        break missingId;
      }

      id = R.id.purchaseDetails;
      View purchaseDetails = ViewBindings.findChildViewById(rootView, id);
      if (purchaseDetails == null) {
        break missingId;
      }
      PaymentMethodBinding purchaseDetailsBinding = PaymentMethodBinding.bind(purchaseDetails);

      id = R.id.purchaseTotalView;
      View purchaseTotalView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseTotalView == null) {
        break missingId;
      }
      PriceBreakdownBinding purchaseTotalViewBinding = PriceBreakdownBinding.bind(purchaseTotalView);

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all lookups and nested binds succeeded; passes the nested bindings, not
      // the raw views found above.
      return new PurchaseBinding((ConstraintLayout) rootView, appBarLayout, appBar,
          cardContentLayout, rootLayout, notBuyableMessage, partnerLogo, productDivider,
          productInfoBinding, productNameBinding, productVariantLayoutBinding, purchaseButton,
          purchaseButtonAndTotal, purchaseCard, purchaseDetailsBinding, purchaseTotalViewBinding,
          scrollView, toolbar);
    }
    // id holds the id whose lookup here came back null; nested bind calls cannot change this local
    // variable, so their own failures never reach this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
