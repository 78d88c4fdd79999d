/*
 * Gives typed access to layout activity_identification: a ConstraintLayout root with a WebView and
 * an included layout bound as a LoadingBinding. inflate creates the tree and bind finds both
 * children by id. The nested binding is built from the included view before the WebView is
 * checked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class IdentificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding for the included layout, so its inner views are reached through this field
   * rather than directly.
   */
  @NonNull
  public final LoadingBinding progressSpinner;

  @NonNull
  public final WebView webView;

  private IdentificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingBinding progressSpinner, @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressSpinner = progressSpinner;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdentificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdentificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that the returned view is the layout's root;
    // attaching, if asked for, happens next.
    View root = inflater.inflate(R.layout.activity_identification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdentificationBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.progressSpinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // LoadingBinding.bind runs before the WebView lookup, so if it throws, that happens before
      // the WebView is checked.
      LoadingBinding binding_progressSpinner = LoadingBinding.bind(progressSpinner);

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new IdentificationBinding((ConstraintLayout) rootView, binding_progressSpinner,
          webView);
    }
    // Reached only by a break; the name of the last assigned id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
