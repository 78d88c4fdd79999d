/*
 * Gives typed access to the views of layout activity_virtu_add_email, whose root is a ScrollView
 * holding two LinearLayouts, a ValidatorTextInputLayout, a SwitchCompat, a Button and an
 * ImageView. Both inflate methods build the tree and pass it to bind. bind looks up every child by
 * id in a fixed order. It either returns a binding with all six fields set or throws naming the
 * first id it could not find. The fields are final, so a binding refers to one view tree for its
 * whole life.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

public final class AddVirtuEmailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout addEmailLayout;

  @NonNull
  public final ValidatorTextInputLayout addVirtuEmailInput;

  /**
   * Found by the id settings_send_receipt_button, even though it is typed as a LinearLayout and
   * not a Button.
   */
  @NonNull
  public final LinearLayout sendReceiptLayout;

  @NonNull
  public final SwitchCompat sendReceiptSwitch;

  @NonNull
  public final Button sendVirtuEmailButton;

  @NonNull
  public final ImageView logoView;

  /**
   * Private, so instances come only through bind, after each child has been found.
   */
  private AddVirtuEmailBinding(@NonNull ScrollView rootView, @NonNull LinearLayout addEmailLayout,
      @NonNull ValidatorTextInputLayout addVirtuEmailInput,
      @NonNull LinearLayout sendReceiptLayout, @NonNull SwitchCompat sendReceiptSwitch,
      @NonNull Button sendVirtuEmailButton, @NonNull ImageView logoView) {
    this.rootView = rootView;
    this.addEmailLayout = addEmailLayout;
    this.addVirtuEmailInput = addVirtuEmailInput;
    this.sendReceiptLayout = sendReceiptLayout;
    this.sendReceiptSwitch = sendReceiptSwitch;
    this.sendVirtuEmailButton = sendVirtuEmailButton;
    this.logoView = logoView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AddVirtuEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddVirtuEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the new root rather than the
    // parent; the parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_virtu_add_email, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddVirtuEmailBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    // Example: if only the switch is absent, three lookups pass and id holds
    // settings_send_receipt_switch at the break, so that name is reported.
    missingId: {
      id = R.id.settings_add_email;
      LinearLayout addEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (addEmailLayout == null) {
        break missingId;
      }

      id = R.id.settings_add_virtu_email;
      ValidatorTextInputLayout addVirtuEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (addVirtuEmailInput == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_button;
      LinearLayout sendReceiptLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendReceiptLayout == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_switch;
      SwitchCompat sendReceiptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sendReceiptSwitch == null) {
        break missingId;
      }

      id = R.id.settings_send_virtu_email_button;
      Button sendVirtuEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (sendVirtuEmailButton == null) {
        break missingId;
      }

      id = R.id.view_logo;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws a ClassCastException here.
      return new AddVirtuEmailBinding((ScrollView) rootView, addEmailLayout, addVirtuEmailInput,
          sendReceiptLayout, sendReceiptSwitch, sendVirtuEmailButton, logoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
