/*
 * Binds a settings options layout: three clickable LinearLayout rows and a language Spinner. It
 * has no inflate method, only bind, so it wraps a view tree that was already built.
 * VirtualUserSettingsBinding, for example, binds its included view this way. bind checks the four
 * children in order and throws NullPointerException naming the first missing id. Otherwise it
 * casts the given root to LinearLayout and builds the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class NativeSettingsOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout settingsAddEmail;

  @NonNull
  public final LinearLayout settingsChangePinButton;

  @NonNull
  public final LinearLayout settingsChangeUser;

  @NonNull
  public final Spinner settingsLanguageSpinner;

  private NativeSettingsOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout settingsAddEmail, @NonNull LinearLayout settingsChangePinButton,
      @NonNull LinearLayout settingsChangeUser, @NonNull Spinner settingsLanguageSpinner) {
    this.rootView = rootView;
    this.settingsAddEmail = settingsAddEmail;
    this.settingsChangePinButton = settingsChangePinButton;
    this.settingsChangeUser = settingsChangeUser;
    this.settingsLanguageSpinner = settingsLanguageSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView is the root of this options layout. It may be an included subtree rather than a whole
   * screen, and the lookups search only below it.
   */
  @NonNull
  public static NativeSettingsOptionsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.settings_add_email;
      LinearLayout settingsAddEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddEmail == null) {
        break missingId;
      }

      id = R.id.settings_change_pin_button;
      LinearLayout settingsChangePinButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangePinButton == null) {
        break missingId;
      }

      id = R.id.settings_change_user;
      LinearLayout settingsChangeUser = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangeUser == null) {
        break missingId;
      }

      id = R.id.settings_language_spinner;
      Spinner settingsLanguageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguageSpinner == null) {
        break missingId;
      }

      // The cast runs after all four lookups succeed. A root of another type fails with
      // ClassCastException rather than the missing-view error.
      return new NativeSettingsOptionsBinding((LinearLayout) rootView, settingsAddEmail,
          settingsChangePinButton, settingsChangeUser, settingsLanguageSpinner);
    }
    // The message names the one id whose lookup failed first, in the order add email, change PIN,
    // change user, language spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
