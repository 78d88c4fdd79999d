/*
 * Gives typed access to layout activity_loan: a LinearLayout root with a nested LinearLayout, a
 * CheckBox, two Buttons and a WebView. inflate creates the tree and bind finds the five children
 * by id in field order. The binding only holds references, so any link between the CheckBox and
 * the buttons is left to callers.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class LoanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout agreeLayout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final WebView webView;

  private LoanBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout agreeLayout,
      @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull CheckBox cbAgree,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.agreeLayout = agreeLayout;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.cbAgree = cbAgree;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoanBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is created without parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with false means the parent's layout params are applied while the
    // inflater returns the new root, which bind then reads.
    View root = inflater.inflate(R.layout.activity_loan, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoanBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    // Five lookups run in field order; if both buttons are missing, the break happens at btnCancel
    // and only that id is reported.
    missingId: {
      id = R.id.agreeLayout;
      LinearLayout agreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreeLayout == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.cbAgree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type fails here with a
      // ClassCastException.
      return new LoanBinding((LinearLayout) rootView, agreeLayout, btnCancel, btnOk, cbAgree,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
