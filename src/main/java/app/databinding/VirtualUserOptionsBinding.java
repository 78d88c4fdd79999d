package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the virtual user options layout, included as settings_virtual_user_other_options; only the root is used.
 */
public final class VirtualUserOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private VirtualUserOptionsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VirtualUserOptionsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new VirtualUserOptionsBinding((LinearLayout) rootView);
  }
}
