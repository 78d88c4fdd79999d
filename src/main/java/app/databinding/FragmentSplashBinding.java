/*
 * Binds the splash fragment's layout: a FrameLayout root containing a controls container, a
 * loading layout, a logo, a progress image, a web container, a placeholder and an included
 * no-network layout. inflate builds fragment_splash and passes its root to bind. bind finds each
 * view by id in order, wraps the included no-network view in its own NoNetworkBinding, and throws
 * naming the first id it cannot find. splashLayout and getRoot() both return the root FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final LinearLayout loadingScreenLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout splashLayout;

  /**
   * Nested binding over the included no-network view; that layout's children are reached through
   * this field, not directly from this class.
   */
  @NonNull
  public final NoNetworkBinding noNetworkLayout;

  @NonNull
  public final ImageView milafenProgress;

  @NonNull
  public final LinearLayout webContainer;

  @NonNull
  public final LinearLayout webViewPlaceHolder;

  private FragmentSplashBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout controlsContainer, @NonNull LinearLayout loadingScreenLayout,
      @NonNull ImageView logo, @NonNull FrameLayout splashLayout,
      @NonNull NoNetworkBinding noNetworkLayout, @NonNull ImageView milafenProgress,
      @NonNull LinearLayout webContainer, @NonNull LinearLayout webViewPlaceHolder) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.loadingScreenLayout = loadingScreenLayout;
    this.logo = logo;
    this.splashLayout = splashLayout;
    this.noNetworkLayout = noNetworkLayout;
    this.milafenProgress = milafenProgress;
    this.webContainer = webContainer;
    this.webViewPlaceHolder = webViewPlaceHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root is what bind receives. Any attaching is done by
    // the branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Ids are checked in this order; the first null breaks out, and id still holds that view's
      // id for the message.
      id = R.id.controlsContainer;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.loadingScreenLayout;
      LinearLayout loadingScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // splashLayout is the root itself, taken by cast with no lookup. The cast fails for any root
      // that is not a FrameLayout.
      FrameLayout splashLayout = (FrameLayout) rootView;

      id = R.id.no_network_layout;
      // The included layout is first fetched as a plain View so its absence can be reported under
      // no_network_layout before any nested binding is attempted.
      View noNetworkLayout = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkLayout == null) {
        break missingId;
      }
      // This nested bind runs before the remaining views are checked, so an exception thrown
      // inside it surfaces ahead of any later missing id.
      NoNetworkBinding binding_noNetworkLayout = NoNetworkBinding.bind(noNetworkLayout);

      id = R.id.milafenProgress;
      ImageView milafenProgress = ViewBindings.findChildViewById(rootView, id);
      if (milafenProgress == null) {
        break missingId;
      }

      id = R.id.webContainer;
      LinearLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.webViewPlaceHolder;
      LinearLayout webViewPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (webViewPlaceHolder == null) {
        break missingId;
      }

      // Argument order must match the private constructor. splashLayout and the root argument are
      // the same FrameLayout.
      return new FragmentSplashBinding((FrameLayout) rootView, controlsContainer,
          loadingScreenLayout, logo, splashLayout, binding_noNetworkLayout, milafenProgress,
          webContainer, webViewPlaceHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
