package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the logo layout, a single ImageView root. ProcessingPaymentBinding and
 * CancelPaymentTimeoutBinding include it under the id logo.
 */
public final class LogoBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private LogoBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LogoBinding((ImageView) rootView);
  }
}
