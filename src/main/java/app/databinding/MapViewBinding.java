/*
 * Declares the data-binding holder for the activity_map_view layout: a WebView, an offline panel
 * with its error text and retry button, and an optional included loading binding. Both static
 * inflate methods delegate to ViewDataBinding.inflateInternal. That call builds the layout and
 * returns the concrete binding created for it, using the default binding component unless another
 * one is passed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.milafen.paikkuri.R;

public abstract class MapViewBinding extends ViewDataBinding {
  @NonNull
  public final WebView mapView;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final LinearLayout offlineView;

  @NonNull
  public final TextView offlineViewErrorTxt;

  public final LoadingBinding progressSpinner;

  protected MapViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView mapView, Button noNetworkRetryButton, LinearLayout offlineView,
      TextView offlineViewErrorTxt, LoadingBinding progressSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mapView = mapView;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.offlineView = offlineView;
    this.offlineViewErrorTxt = offlineViewErrorTxt;
    this.progressSpinner = progressSpinner;
  }

  @NonNull
  public static MapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToParent false, so the inflated root stays detached and gets no layout
    // parameters from a container.
    return ViewDataBinding.<MapViewBinding>inflateInternal(inflater, R.layout.activity_map_view, null, false, component);
  }
}
