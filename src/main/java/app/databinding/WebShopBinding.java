/*
 * Binds the fragment_web_shop layout, whose root is a RelativeLayout, to typed fields: a
 * CustomWebView, two buttons, several layouts, an error text and two nested bindings. The only
 * inflate variant takes a parent and an attach flag; it inflates unattached, optionally adds the
 * result to parent, and then calls bind. bind checks ten ids in order and throws a
 * NullPointerException naming the first absent one. Otherwise it builds the binding with the root,
 * which is also stored as root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.milafen.paikkuri.R;

public final class WebShopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final RelativeLayout border;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final WaitForLoadingBinding loadingProductsBar;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final LinearLayout offlineView;

  @NonNull
  public final TextView offlineViewErrorTxt;

  @NonNull
  public final RelativeLayout page;

  /**
   * Built by LoadingBinding.bind from the view with id progressSpinner.
   */
  @NonNull
  public final LoadingBinding progressSpinner;

  /**
   * Same object as rootView; bind sets it from the root cast, not from a lookup.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CustomWebView webView;

  private WebShopBinding(@NonNull RelativeLayout rootView, @NonNull Button backButton,
      @NonNull RelativeLayout border, @NonNull LinearLayout buttonLayout,
      @NonNull WaitForLoadingBinding loadingProductsBar, @NonNull Button noNetworkRetryButton,
      @NonNull LinearLayout offlineView, @NonNull TextView offlineViewErrorTxt,
      @NonNull RelativeLayout page, @NonNull LoadingBinding progressSpinner,
      @NonNull RelativeLayout root, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.border = border;
    this.buttonLayout = buttonLayout;
    this.loadingProductsBar = loadingProductsBar;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.offlineView = offlineView;
    this.offlineViewErrorTxt = offlineViewErrorTxt;
    this.page = page;
    this.progressSpinner = progressSpinner;
    this.root = root;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebShopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflated root as the return value. With attachToParent true, parent
    // must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_web_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebShopBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // On each null result, control jumps past the block with id still holding the id just looked
    // up. For example, if only webView is missing, the nine earlier lookups succeed and the
    // message names webView.
    missingId: {
      id = R.id.backButton;
      Button backButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.border;
      RelativeLayout border = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.loading_products_bar;
      View loadingProductsBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsBar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining ids are
      // checked.
      WaitForLoadingBinding binding_loadingProductsBar = WaitForLoadingBinding.bind(loadingProductsBar);

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.offlineView;
      LinearLayout offlineView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (offlineView == null) {
        break missingId;
      }

      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorTxt == null) {
        break missingId;
      }

      id = R.id.page;
      RelativeLayout page = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (page == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      LoadingBinding binding_progressSpinner = LoadingBinding.bind(progressSpinner);

      // No lookup happens here, so id keeps R.id.progressSpinner until the next assignment. A
      // missing webView still reports the right id because id is reassigned before that lookup.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.webView;
      CustomWebView webView = (CustomWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebShopBinding((RelativeLayout) rootView, backButton, border, buttonLayout,
          binding_loadingProductsBar, noNetworkRetryButton, offlineView, offlineViewErrorTxt, page,
          binding_progressSpinner, root, webView);
    }
    // Reached only via break; getResourceName expands the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
