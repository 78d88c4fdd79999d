/*
 * Holds typed references to the activity_add_credit_card layout: a title, a progress image, an
 * error text and a WebView under a LinearLayout root. inflate produces the view tree and hands it
 * to bind. bind resolves the four required children in a fixed order and rejects the tree with a
 * NullPointerException if any of them is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class AddCreditCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addPaymentTitle;

  @NonNull
  public final ImageView milafenProgress;

  @NonNull
  public final TextView webErrorView;

  @NonNull
  public final WebView webView;

  private AddCreditCardBinding(@NonNull LinearLayout rootView, @NonNull TextView addPaymentTitle,
      @NonNull ImageView milafenProgress, @NonNull TextView webErrorView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.addPaymentTitle = addPaymentTitle;
    this.milafenProgress = milafenProgress;
    this.webErrorView = webErrorView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCreditCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order title, progress image, error text, web view. The first one that
    // returns null decides which identifier the exception names, even if later ones are also
    // missing.
    missingId: {
      id = R.id.add_payment_title;
      TextView addPaymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentTitle == null) {
        break missingId;
      }

      id = R.id.milafenProgress;
      ImageView milafenProgress = ViewBindings.findChildViewById(rootView, id);
      if (milafenProgress == null) {
        break missingId;
      }

      id = R.id.webErrorView;
      TextView webErrorView = ViewBindings.findChildViewById(rootView, id);
      if (webErrorView == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Every child was null-checked above, so the constructor receives only non-null views; the
      // root itself is cast, not checked.
      return new AddCreditCardBinding((LinearLayout) rootView, addPaymentTitle, milafenProgress,
          webErrorView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AddCreditCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_add_credit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
