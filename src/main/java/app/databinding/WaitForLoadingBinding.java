/*
 * Wraps an already inflated view tree whose root must be a LinearLayout containing one text view
 * with id wait_for_loading. bind is the only way to create it, since no inflate method exists.
 * With a single required child, the missing-id check runs inline and throws a NullPointerException
 * naming that id.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class WaitForLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, cast from the root in bind, not a separate child.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView waitForLoading;

  private WaitForLoadingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull TextView waitForLoading) {
    this.rootView = rootView;
    this.layout = layout;
    this.waitForLoading = waitForLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitForLoadingBinding bind(@NonNull View rootView) {
    // The cast runs first, so a root of another class throws a ClassCastException before the text
    // view is searched.
    LinearLayout layout = (LinearLayout)rootView;

    int id = R.id.wait_for_loading;
    TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
    if (waitForLoading == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WaitForLoadingBinding((LinearLayout) rootView, layout, waitForLoading);
  }
}
