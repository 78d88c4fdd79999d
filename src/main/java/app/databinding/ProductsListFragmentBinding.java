/*
 * Holds typed references to the children of the fragment_products_list layout, whose root is a
 * RelativeLayout. inflate creates the hierarchy without attaching it, optionally adds it to the
 * parent, and passes it to bind. bind resolves each child id in a fixed order and wraps the fabs
 * include in a ScrollFabBinding. It takes listRoot from the root itself and throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ProductsListFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final CardView emptyView;

  /**
   * A nested binding over the fabs include, so the views inside it are reached through this object
   * rather than through fields of this class.
   */
  @NonNull
  public final ScrollFabBinding fabs;

  @NonNull
  public final Button historyButton;

  @NonNull
  public final FrameLayout listFrame;

  @NonNull
  public final RelativeLayout loadingProductsLayout;

  @NonNull
  public final TextView offlineViewErrorText;

  @NonNull
  public final RecyclerView productDisplayList;

  /**
   * Always the same object as rootView; it exposes the root through a public, typed field, since
   * rootView is private.
   */
  @NonNull
  public final RelativeLayout listRoot;

  @NonNull
  public final Button shopButton;

  @NonNull
  public final Button showProductsButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView waitForProductsText;

  @NonNull
  public final LinearLayout waitForProductsView;

  private ProductsListFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttons, @NonNull CardView emptyView, @NonNull ScrollFabBinding fabs,
      @NonNull Button historyButton, @NonNull FrameLayout listFrame,
      @NonNull RelativeLayout loadingProductsLayout, @NonNull TextView offlineViewErrorText,
      @NonNull RecyclerView productDisplayList, @NonNull RelativeLayout listRoot,
      @NonNull Button shopButton, @NonNull Button showProductsButton,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView waitForProductsText,
      @NonNull LinearLayout waitForProductsView) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.emptyView = emptyView;
    this.fabs = fabs;
    this.historyButton = historyButton;
    this.listFrame = listFrame;
    this.loadingProductsLayout = loadingProductsLayout;
    this.offlineViewErrorText = offlineViewErrorText;
    this.productDisplayList = productDisplayList;
    this.listRoot = listRoot;
    this.shopButton = shopButton;
    this.showProductsButton = showProductsButton;
    this.swipeRefresh = swipeRefresh;
    this.waitForProductsText = waitForProductsText;
    this.waitForProductsView = waitForProductsView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only takes layout params from the parent; if
    // attachToParent is true, the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_products_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductsListFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the one to report.
    int id;
    missingId: {
      // Each lookup must set id before searching, because a failed check breaks out with id still
      // holding the value just tried, and that value is what the message reports.
      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.emptyView;
      CardView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fabs;
      View fabs = ViewBindings.findChildViewById(rootView, id);
      if (fabs == null) {
        break missingId;
      }
      // Built as soon as fabs is found; if a later lookup fails, this nested binding is discarded
      // along with everything else.
      ScrollFabBinding binding_fabs = ScrollFabBinding.bind(fabs);

      id = R.id.historyButton;
      Button historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.listFrame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.loading_products_layout;
      RelativeLayout loadingProductsLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsLayout == null) {
        break missingId;
      }

      // The field name and the id (offlineViewErrorTxt) differ, so renaming either one means
      // changing this lookup too.
      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorText = ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorText == null) {
        break missingId;
      }

      id = R.id.product_display_list;
      // The generic lookup casts to RecyclerView at assignment, so a view of another class under
      // this id throws ClassCastException here.
      RecyclerView productDisplayList = ViewBindings.findChildViewById(rootView, id);
      if (productDisplayList == null) {
        break missingId;
      }

      // No lookup here: findChildViewById searches only below rootView, so the root cannot be
      // found by id and is cast instead; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout listRoot = (RelativeLayout) rootView;

      id = R.id.shopButton;
      Button shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.showProductsButton;
      Button showProductsButton = ViewBindings.findChildViewById(rootView, id);
      if (showProductsButton == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.waitForProductsTxt;
      TextView waitForProductsText = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsText == null) {
        break missingId;
      }

      id = R.id.waitForProductsView;
      LinearLayout waitForProductsView = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsView == null) {
        break missingId;
      }

      // rootView and listRoot both receive the same cast root.
      return new ProductsListFragmentBinding((RelativeLayout) rootView, buttons, emptyView,
          binding_fabs, historyButton, listFrame, loadingProductsLayout, offlineViewErrorText,
          productDisplayList, listRoot, shopButton, showProductsButton, swipeRefresh,
          waitForProductsText, waitForProductsView);
    }
    // getResourceName gives the full resource name, in the form package:id/shopButton when
    // shopButton is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
