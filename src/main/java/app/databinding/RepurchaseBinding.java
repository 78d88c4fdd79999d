/*
 * Binds the activity_repurchase layout under a FrameLayout root: a heading, three AppCompatButton
 * actions, a details container and two included layouts. The toolbar is wrapped by ToolbarBinding
 * and the product section by ProductHistoryBinding. bind resolves the seven children in a fixed
 * order, builds each nested binding as soon as its container is found, and throws a
 * NullPointerException naming the first identifier it cannot find. Both inflate methods create the
 * tree and end in bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class RepurchaseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView headingText;

  /**
   * Holds the nested binding built from the appbar view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final AppCompatButton feedbackButton;

  @NonNull
  public final AppCompatButton openReceiptButton;

  @NonNull
  public final ProductHistoryBinding productDescription;

  @NonNull
  public final LinearLayout productDetailsLayout;

  @NonNull
  public final AppCompatButton repurchaseButton;

  private RepurchaseBinding(@NonNull FrameLayout rootView, @NonNull TextView headingText,
      @NonNull ToolbarBinding appBar, @NonNull AppCompatButton feedbackButton,
      @NonNull AppCompatButton openReceiptButton, @NonNull ProductHistoryBinding productDescription,
      @NonNull LinearLayout productDetailsLayout, @NonNull AppCompatButton repurchaseButton) {
    this.rootView = rootView;
    this.headingText = headingText;
    this.appBar = appBar;
    this.feedbackButton = feedbackButton;
    this.openReceiptButton = openReceiptButton;
    this.productDescription = productDescription;
    this.productDetailsLayout = productDetailsLayout;
    this.repurchaseButton = repurchaseButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RepurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. If the heading and appbar are found but R.id.feedback_button is
    // not, id still holds that identifier when the block is left, and neither the receipt button
    // nor anything later is searched.
    missingId: {
      id = R.id.TextViewHeading;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.feedback_button;
      AppCompatButton feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.open_receipt_button;
      AppCompatButton openReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (openReceiptButton == null) {
        break missingId;
      }

      id = R.id.productDescription;
      View productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }
      // Built immediately after its container is found, so anything ProductHistoryBinding.bind
      // throws propagates before productDetailsLayout and the repurchase button are looked up.
      ProductHistoryBinding binding_productDescription = ProductHistoryBinding.bind(productDescription);

      id = R.id.productDetailsLayout;
      LinearLayout productDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsLayout == null) {
        break missingId;
      }

      id = R.id.repurchase_button;
      AppCompatButton repurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (repurchaseButton == null) {
        break missingId;
      }

      // The root must be a FrameLayout, checked only by this cast.
      return new RepurchaseBinding((FrameLayout) rootView, headingText, binding_appBar,
          feedbackButton, openReceiptButton, binding_productDescription, productDetailsLayout,
          repurchaseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RepurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RepurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. With attachToParent true the root is added by addView, so a null
    // parent then fails.
    View root = inflater.inflate(R.layout.activity_repurchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
