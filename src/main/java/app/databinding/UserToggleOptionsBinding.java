/*
 * Binds the user settings toggles layout: two row containers, each with a SwitchCompat, under a
 * LinearLayout root. inflate builds the tree and passes its root to bind. bind looks up the four
 * views by their settings_ ids and throws, naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

@SuppressWarnings("unused")
public final class UserToggleOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * The row container and its switch are bound as separate fields, so each can take its own
   * listener.
   */
  @NonNull
  public final LinearLayout sendReceiptButton;

  @NonNull
  public final SwitchCompat sendReceiptSwitch;

  @NonNull
  public final LinearLayout toggleNotificationsButton;

  @NonNull
  public final SwitchCompat toggleNotificationsSwitch;

  private UserToggleOptionsBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout sendReceiptButton, @NonNull SwitchCompat sendReceiptSwitch,
      @NonNull LinearLayout toggleNotificationsButton,
      @NonNull SwitchCompat toggleNotificationsSwitch) {
    this.root = root;
    this.sendReceiptButton = sendReceiptButton;
    this.sendReceiptSwitch = sendReceiptSwitch;
    this.toggleNotificationsButton = toggleNotificationsButton;
    this.toggleNotificationsSwitch = toggleNotificationsSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * No parent, so the root is unattached and gets no layout parameters from a parent.
   */
  @NonNull
  public static UserToggleOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserToggleOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout root for bind to cast;
    // attaching, when requested, is done by hand below.
    View root = inflater.inflate(R.layout.activity_user_toggle_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserToggleOptionsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      // Layout ids carry a settings_ prefix that the field names drop, for example
      // settings_send_receipt_button becomes sendReceiptButton.
      id = R.id.settings_send_receipt_button;
      LinearLayout sendReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (sendReceiptButton == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_switch;
      SwitchCompat sendReceiptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sendReceiptSwitch == null) {
        break missingId;
      }

      id = R.id.settings_toggle_notifications_button;
      LinearLayout toggleNotificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleNotificationsButton == null) {
        break missingId;
      }

      id = R.id.settings_toggle_notifications_switch;
      SwitchCompat toggleNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleNotificationsSwitch == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top element is not a
      // LinearLayout.
      return new UserToggleOptionsBinding((LinearLayout) rootView, sendReceiptButton,
          sendReceiptSwitch, toggleNotificationsButton, toggleNotificationsSwitch);
    }
    // Converts the id of the first missing view into its resource name so the exception message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
