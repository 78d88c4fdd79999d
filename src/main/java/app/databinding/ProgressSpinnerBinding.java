/*
 * Wraps a small layout whose LinearLayout root holds one ProgressBar, so other bindings can reach
 * the spinner through a typed field. It offers only bind, for a view that already exists, and no
 * inflate method.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ProgressSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressSpinner;

  private ProgressSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressSpinner) {
    this.rootView = rootView;
    this.progressSpinner = progressSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressSpinnerBinding bind(@NonNull View rootView) {
    int id;
    // A missing progressSpinner breaks out here, and the id is turned into its resource name for
    // the exception message.
    missingId: {
      id = R.id.progressSpinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      return new ProgressSpinnerBinding((LinearLayout) rootView, progressSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
