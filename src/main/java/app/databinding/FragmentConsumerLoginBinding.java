/*
 * Binds the fragment_consumer_login layout, with a RelativeLayout root, to typed fields. Inflation
 * goes through inflate into bind, which resolves each child by id and passes the results to the
 * private constructor. Two of the required children are included layouts: the error view is
 * wrapped in an ErrorBinding and the progress layout in a LoadingScreenBinding. Each nested bind
 * checks its own views, so a failure can come from this class or from either nested binding.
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
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.milafen.paikkuri.R;

public final class FragmentConsumerLoginBinding implements ViewBinding {
  /**
   * The root passed to bind, typed as RelativeLayout and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout buttonLayout;

  /**
   * The error include's binding object; its inner views are accessed through it, not through this
   * class.
   */
  @NonNull
  public final ErrorBinding errorView;

  @NonNull
  public final CardView loadingScreenLayout;

  @NonNull
  public final Button noNetworkRetryButton;

  /**
   * Binding for the included loading screen, wrapping the view found by the progressLayout id.
   */
  @NonNull
  public final LoadingScreenBinding progressLayout;

  @NonNull
  public final TextView textForOkButton;

  /**
   * Private and called only from bind, so every field is set once and never null.
   */
  private FragmentConsumerLoginBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull LinearLayout buttonLayout, @NonNull ErrorBinding errorView,
      @NonNull CardView loadingScreenLayout, @NonNull Button noNetworkRetryButton,
      @NonNull LoadingScreenBinding progressLayout, @NonNull TextView textForOkButton) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.buttonLayout = buttonLayout;
    this.errorView = errorView;
    this.loadingScreenLayout = loadingScreenLayout;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressLayout = progressLayout;
    this.textForOkButton = textForOkButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsumerLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must add getRoot to a container and the root receives no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsumerLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the fragment layout's root, which
    // bind needs as its search root; attaching then happens by hand. attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_consumer_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsumerLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any check below jumps past the constructor to the error code, with id holding
    // the id that was just looked up.
    missingId: {
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.error_view;
      // The include is located as a plain View first; ErrorBinding.bind then validates that view's
      // own children and may throw its own missing-view exception before the remaining ids here
      // are checked.
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      ErrorBinding binding_errorView = ErrorBinding.bind(errorView);

      id = R.id.loadingScreenLayout;
      CardView loadingScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenLayout == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      // As with error_view, only the include's root is searched here, and
      // LoadingScreenBinding.bind checks what it contains.
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      LoadingScreenBinding binding_progressLayout = LoadingScreenBinding.bind(progressLayout);

      id = R.id.textForOkButton;
      TextView textForOkButton = ViewBindings.findChildViewById(rootView, id);
      if (textForOkButton == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all lookups succeed; a root of another type raises
      // ClassCastException.
      return new FragmentConsumerLoginBinding((RelativeLayout) rootView, btnOk, buttonLayout,
          binding_errorView, loadingScreenLayout, noNetworkRetryButton, binding_progressLayout,
          textForOkButton);
    }
    // The failed id is turned into its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
