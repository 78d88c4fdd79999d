/*
 * Binds a LinearLayout-rooted settings screen to nineteen required child views: seven LinearLayout
 * rows, three TableLayout containers, three TextViews, two ToggleButtons, and one each of
 * ImageView, Button, SwitchCompat and Spinner. It is built only through bind from a view the
 * caller already inflated. bind looks up each child by id in field order and either returns a
 * binding over all nineteen or throws naming the first id it could not find. The fields are final
 * references to the live views, with no listeners or other state added here.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class SettingsScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first, so if bind is handed a view from an unrelated layout, the exception names
   * app_lock_pin_button.
   */
  @NonNull
  public final LinearLayout appLockPinButton;

  @NonNull
  public final TableLayout darkModeComponent;

  @NonNull
  public final ImageView darkModeIcon;

  /**
   * darkModeSaveButton is a TableLayout container, distinct from the Button
   * settingsDarkModeSaveButton; the two are read from different ids, so code touching one does not
   * reach the other.
   */
  @NonNull
  public final TableLayout darkModeSaveButton;

  /**
   * Likewise darkModeSwitch is a TableLayout, while the actual SwitchCompat is
   * settingsDarkModeSwitchSystem.
   */
  @NonNull
  public final TableLayout darkModeSwitch;

  @NonNull
  public final LinearLayout settingsAddEmail;

  @NonNull
  public final LinearLayout settingsChangePasswordButton;

  @NonNull
  public final LinearLayout settingsChangePinButton;

  @NonNull
  public final LinearLayout settingsChangeUser;

  @NonNull
  public final TextView settingsDarkModeAppText;

  /**
   * Two separate ToggleButtons; nothing in this binding links their checked states, so any pairing
   * between them is left to the code that uses the binding.
   */
  @NonNull
  public final ToggleButton settingsDarkModeButtonMoon;

  @NonNull
  public final ToggleButton settingsDarkModeButtonSun;

  @NonNull
  public final Button settingsDarkModeSaveButton;

  @NonNull
  public final TextView settingsDarkModeSaveText;

  @NonNull
  public final SwitchCompat settingsDarkModeSwitchSystem;

  @NonNull
  public final TextView settingsDarkModeSystemText;

  @NonNull
  public final Spinner settingsLanguageSpinner;

  @NonNull
  public final LinearLayout settingsLostPasswordButton;

  @NonNull
  public final LinearLayout settingsManageUserInfo;

  /**
   * Many parameters share a type (seven LinearLayouts, three TableLayouts, three TextViews), so
   * swapping two in the call in bind still compiles; the order here must match the argument order
   * there.
   */
  private SettingsScreenBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appLockPinButton, @NonNull TableLayout darkModeComponent,
      @NonNull ImageView darkModeIcon, @NonNull TableLayout darkModeSaveButton,
      @NonNull TableLayout darkModeSwitch, @NonNull LinearLayout settingsAddEmail,
      @NonNull LinearLayout settingsChangePasswordButton,
      @NonNull LinearLayout settingsChangePinButton, @NonNull LinearLayout settingsChangeUser,
      @NonNull TextView settingsDarkModeAppText, @NonNull ToggleButton settingsDarkModeButtonMoon,
      @NonNull ToggleButton settingsDarkModeButtonSun, @NonNull Button settingsDarkModeSaveButton,
      @NonNull TextView settingsDarkModeSaveText,
      @NonNull SwitchCompat settingsDarkModeSwitchSystem,
      @NonNull TextView settingsDarkModeSystemText, @NonNull Spinner settingsLanguageSpinner,
      @NonNull LinearLayout settingsLostPasswordButton,
      @NonNull LinearLayout settingsManageUserInfo) {
    this.rootView = rootView;
    this.appLockPinButton = appLockPinButton;
    this.darkModeComponent = darkModeComponent;
    this.darkModeIcon = darkModeIcon;
    this.darkModeSaveButton = darkModeSaveButton;
    this.darkModeSwitch = darkModeSwitch;
    this.settingsAddEmail = settingsAddEmail;
    this.settingsChangePasswordButton = settingsChangePasswordButton;
    this.settingsChangePinButton = settingsChangePinButton;
    this.settingsChangeUser = settingsChangeUser;
    this.settingsDarkModeAppText = settingsDarkModeAppText;
    this.settingsDarkModeButtonMoon = settingsDarkModeButtonMoon;
    this.settingsDarkModeButtonSun = settingsDarkModeButtonSun;
    this.settingsDarkModeSaveButton = settingsDarkModeSaveButton;
    this.settingsDarkModeSaveText = settingsDarkModeSaveText;
    this.settingsDarkModeSwitchSystem = settingsDarkModeSwitchSystem;
    this.settingsDarkModeSystemText = settingsDarkModeSystemText;
    this.settingsLanguageSpinner = settingsLanguageSpinner;
    this.settingsLostPasswordButton = settingsLostPasswordButton;
    this.settingsManageUserInfo = settingsManageUserInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to bind, so lookups through getRoot reach the same views the fields
    // hold.
    return rootView;
  }

  @NonNull
  public static SettingsScreenBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Setting id after the lookup instead would make the message name the previous view. Worked
      // case: if settings_dark_mode_save_button, the thirteenth of nineteen, is absent, twelve
      // views are found and dropped and the exception names that id.
      id = R.id.app_lock_pin_button;
      LinearLayout appLockPinButton = ViewBindings.findChildViewById(rootView, id);
      if (appLockPinButton == null) {
        break missingId;
      }

      id = R.id.dark_mode_component;
      TableLayout darkModeComponent = ViewBindings.findChildViewById(rootView, id);
      if (darkModeComponent == null) {
        break missingId;
      }

      id = R.id.dark_mode_icon;
      ImageView darkModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (darkModeIcon == null) {
        break missingId;
      }

      id = R.id.dark_mode_save_button;
      TableLayout darkModeSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSaveButton == null) {
        break missingId;
      }

      id = R.id.dark_mode_switch;
      TableLayout darkModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSwitch == null) {
        break missingId;
      }

      // The LinearLayout rows are bound only as containers; this class attaches no click handling
      // to them.
      id = R.id.settings_add_email;
      LinearLayout settingsAddEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddEmail == null) {
        break missingId;
      }

      id = R.id.settings_change_password_button;
      LinearLayout settingsChangePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangePasswordButton == null) {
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

      id = R.id.settings_dark_mode_app_text;
      TextView settingsDarkModeAppText = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeAppText == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_button_moon;
      ToggleButton settingsDarkModeButtonMoon = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeButtonMoon == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_button_sun;
      ToggleButton settingsDarkModeButtonSun = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeButtonSun == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_save_button;
      Button settingsDarkModeSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSaveButton == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_save_text;
      TextView settingsDarkModeSaveText = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSaveText == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_switch_system;
      // The generic lookup casts to SwitchCompat, so the layout must hold that class or a subclass
      // under this id; a framework Switch here throws ClassCastException rather than breaking out.
      SwitchCompat settingsDarkModeSwitchSystem = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSwitchSystem == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_system_text;
      TextView settingsDarkModeSystemText = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSystemText == null) {
        break missingId;
      }

      id = R.id.settings_language_spinner;
      // The binding only finds the Spinner and sets no adapter, so filling its entries is left to
      // the caller.
      Spinner settingsLanguageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguageSpinner == null) {
        break missingId;
      }

      id = R.id.settings_lost_password_button;
      LinearLayout settingsLostPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsLostPasswordButton == null) {
        break missingId;
      }

      id = R.id.settings_manage_user_info;
      LinearLayout settingsManageUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (settingsManageUserInfo == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the root must be a LinearLayout or the
      // cast throws.
      return new SettingsScreenBinding((LinearLayout) rootView, appLockPinButton,
          darkModeComponent, darkModeIcon, darkModeSaveButton, darkModeSwitch, settingsAddEmail,
          settingsChangePasswordButton, settingsChangePinButton, settingsChangeUser,
          settingsDarkModeAppText, settingsDarkModeButtonMoon, settingsDarkModeButtonSun,
          settingsDarkModeSaveButton, settingsDarkModeSaveText, settingsDarkModeSwitchSystem,
          settingsDarkModeSystemText, settingsLanguageSpinner, settingsLostPasswordButton,
          settingsManageUserInfo);
    }
    // Runs only after a break; getResourceName turns the int id into its full resource name for
    // the message, and this String may share the label's name because labels live in their own
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
