/*
 * Binds six views of a layout whose root is a LinearLayout into one object with typed fields for
 * three buttons and the LinearLayout around each. Only bind is offered, so callers pass a root
 * that already exists. bind looks up each child by id in order and throws a NullPointerException
 * naming the first id not found.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.milafen.paikkuri.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoginButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout backButtonView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout loginButtonView;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final LinearLayout registerButtonView;

  /**
   * Private; bind calls it once all six views are found.
   */
  private LoginButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull LinearLayout backButtonView, @NonNull Button loginButton,
      @NonNull LinearLayout loginButtonView, @NonNull Button registerButton,
      @NonNull LinearLayout registerButtonView) {
    this.root = rootView;
    this.backButton = backButton;
    this.backButtonView = backButtonView;
    this.loginButton = loginButton;
    this.loginButtonView = loginButtonView;
    this.registerButton = registerButton;
    this.registerButtonView = registerButtonView;
  }

  /**
   * Returns the LinearLayout passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * With no inflate method here, this is the only way in; the root must be a LinearLayout or the
   * final cast throws ClassCastException after the lookups succeed.
   */
  @NonNull
  public static LoginButtonsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Buttons and their wrapping layouts are looked up in pairs, so if back_button exists but
      // back_button_view does not, the message names back_button_view.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.back_button_view;
      LinearLayout backButtonView = ViewBindings.findChildViewById(rootView, id);
      if (backButtonView == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_view;
      LinearLayout loginButtonView = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonView == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_button_view;
      LinearLayout registerButtonView = ViewBindings.findChildViewById(rootView, id);
      if (registerButtonView == null) {
        break missingId;
      }

      return new LoginButtonsBinding((LinearLayout) rootView, backButton, backButtonView,
          loginButton, loginButtonView, registerButton, registerButtonView);
    }
    // id is the one set just before the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
