/*
 * Binds an already inflated layout rooted in a LinearLayout that holds an alert tag, its number
 * and three LinearLayouts under settings_ ids. There is no inflate method, so the layout is
 * inflated or included elsewhere and its root is handed to bind. bind resolves six views in
 * declaration order and throws at the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class SettingsOptionsBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns it.
   */
  @NonNull
  private final LinearLayout root;

  /**
   * The alert views are found only inside the root passed to bind, so views with matching ids
   * outside that root are ignored.
   */
  @NonNull
  public final ImageView alertTag;

  @NonNull
  public final RelativeLayout alertTagLayout;

  @NonNull
  public final TextView alertTagNumber;

  /**
   * Typed as LinearLayout to match the lookups' casts; a view with one of these ids but of another
   * class fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout settingsManageTravelcardsButton;

  @NonNull
  public final LinearLayout settingsTicketCodeAndCouponCodeButton;

  @NonNull
  public final LinearLayout settingsToggleOptionsButton;

  private SettingsOptionsBinding(@NonNull LinearLayout rootView, @NonNull ImageView alertTag,
      @NonNull RelativeLayout alertTagLayout, @NonNull TextView alertTagNumber,
      @NonNull LinearLayout settingsManageTravelcardsButton,
      @NonNull LinearLayout settingsTicketCodeAndCouponCodeButton,
      @NonNull LinearLayout settingsToggleOptionsButton) {
    this.root = rootView;
    this.alertTag = alertTag;
    this.alertTagLayout = alertTagLayout;
    this.alertTagNumber = alertTagNumber;
    this.settingsManageTravelcardsButton = settingsManageTravelcardsButton;
    this.settingsTicketCodeAndCouponCodeButton = settingsTicketCodeAndCouponCodeButton;
    this.settingsToggleOptionsButton = settingsToggleOptionsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SettingsOptionsBinding bind(@NonNull View rootView) {
    // After a break, id still holds the failing lookup, which the message below relies on.
    int id;
    missingId: {
      id = R.id.alertTag;
      ImageView alertTag = ViewBindings.findChildViewById(rootView, id);
      if (alertTag == null) {
        break missingId;
      }

      id = R.id.alertTagLayout;
      RelativeLayout alertTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertTagLayout == null) {
        break missingId;
      }

      id = R.id.alertTagNumber;
      TextView alertTagNumber = ViewBindings.findChildViewById(rootView, id);
      if (alertTagNumber == null) {
        break missingId;
      }

      id = R.id.settings_manage_travelcards_button;
      LinearLayout settingsManageTravelcardsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsManageTravelcardsButton == null) {
        break missingId;
      }

      id = R.id.settings_ticket_code_and_coupon_code_button;
      LinearLayout settingsTicketCodeAndCouponCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsTicketCodeAndCouponCodeButton == null) {
        break missingId;
      }

      id = R.id.settings_toggle_options_button;
      LinearLayout settingsToggleOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsToggleOptionsButton == null) {
        break missingId;
      }

      // Runs only when all six lookups have found a view. The root cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new SettingsOptionsBinding((LinearLayout) rootView, alertTag, alertTagLayout,
          alertTagNumber, settingsManageTravelcardsButton, settingsTicketCodeAndCouponCodeButton,
          settingsToggleOptionsButton);
    }
    // If settings_toggle_options_button is absent, the five earlier lookups succeed, the sixth
    // breaks out, and the message names that id in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
