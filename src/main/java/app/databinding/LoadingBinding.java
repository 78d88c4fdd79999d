/*
 * Wraps a loading layout whose LinearLayout root holds a wait_for_loading text view; with no
 * inflate method, callers pass an already inflated view to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView waitForLoading;

  private LoadingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout loadingLayout,
      @NonNull TextView waitForLoading) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.waitForLoading = waitForLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // loadingLayout is the root itself, taken by a cast that throws ClassCastException if the root
    // is of another type.
    LinearLayout loadingLayout = (LinearLayout) rootView;

    int id = R.id.wait_for_loading;
    TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
    // With a single lookup no labelled block is needed, and the error is raised right here, naming
    // wait_for_loading.
    if (waitForLoading == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new LoadingBinding((LinearLayout) rootView, loadingLayout, waitForLoading);
  }
}
