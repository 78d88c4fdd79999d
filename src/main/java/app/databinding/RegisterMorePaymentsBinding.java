package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the register-more-payments layout, included as register_for_more_payment_methods; only the root is used.
 */
public final class RegisterMorePaymentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RegisterMorePaymentsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterMorePaymentsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new RegisterMorePaymentsBinding((LinearLayout) rootView);
  }
}
