/*
 * Binds the activity_settings_user_info layout, whose root must be a LinearLayout: three cards of
 * account, phone and version text with their buttons. Both inflate overloads end in bind. bind
 * looks up thirteen ids in alphabetical order of id name and throws a NullPointerException with
 * the resource name of the first one absent. Every field is therefore set once a binding exists,
 * and the fields are final, so they never change afterwards.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class SettingsUserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDeleteAccount;

  @NonNull
  public final TextView consumerNumber;

  @NonNull
  public final TextView consumerNumberHeading;

  /**
   * Declared as a Button. The view under copy_consumer_number_icon must therefore be a Button or a
   * subclass, or the assignment in bind throws a ClassCastException instead of the missing-id
   * error.
   */
  @NonNull
  public final Button copyConsumerNumberIcon;

  @NonNull
  public final ConstraintLayout editorLayout;

  /**
   * Declared as a Button for the same reason as copyConsumerNumberIcon.
   */
  @NonNull
  public final Button phoneEditIcon;

  /**
   * Typed as TextView. Any TextView subclass, EditText included, satisfies the lookup, but callers
   * only get TextView methods without a further cast.
   */
  @NonNull
  public final TextView settingsPhoneNumberEdit;

  /**
   * Same typing rule as settingsPhoneNumberEdit.
   */
  @NonNull
  public final TextView settingsUserLoginEdit;

  @NonNull
  public final TextView telephoneHeading;

  /**
   * The three cards are searched from the root like the text views. bind does not check which
   * views sit inside which card.
   */
  @NonNull
  public final CardView userApplicationVersionCard;

  @NonNull
  public final CardView userInfoCard;

  @NonNull
  public final CardView userPhonenumberCard;

  @NonNull
  public final TextView versionNumber;

  private SettingsUserInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnDeleteAccount,
      @NonNull TextView consumerNumber, @NonNull TextView consumerNumberHeading,
      @NonNull Button copyConsumerNumberIcon, @NonNull ConstraintLayout editorLayout,
      @NonNull Button phoneEditIcon, @NonNull TextView settingsPhoneNumberEdit,
      @NonNull TextView settingsUserLoginEdit, @NonNull TextView telephoneHeading,
      @NonNull CardView userApplicationVersionCard, @NonNull CardView userInfoCard,
      @NonNull CardView userPhonenumberCard, @NonNull TextView versionNumber) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.copyConsumerNumberIcon = copyConsumerNumberIcon;
    this.editorLayout = editorLayout;
    this.phoneEditIcon = phoneEditIcon;
    this.settingsPhoneNumberEdit = settingsPhoneNumberEdit;
    this.settingsUserLoginEdit = settingsUserLoginEdit;
    this.telephoneHeading = telephoneHeading;
    this.userApplicationVersionCard = userApplicationVersionCard;
    this.userInfoCard = userInfoCard;
    this.userPhonenumberCard = userPhonenumberCard;
    this.versionNumber = versionNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no container layout params and is left detached.
   */
  @NonNull
  public static SettingsUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root rather than parent, so bind gets the
    // layout's own root. A true attachToParent then needs a non-null parent for the addView.
    View root = inflater.inflate(R.layout.activity_settings_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsUserInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup searches the root's descendants at any depth. The id order only decides which
      // name is reported when several are missing.
      id = R.id.btnDeleteAccount;
      Button btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.consumer_number;
      TextView consumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      TextView consumerNumberHeading = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.copy_consumer_number_icon;
      Button copyConsumerNumberIcon = ViewBindings.findChildViewById(rootView, id);
      if (copyConsumerNumberIcon == null) {
        break missingId;
      }

      id = R.id.editorLayout;
      ConstraintLayout editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }

      id = R.id.phone_edit_icon;
      Button phoneEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditIcon == null) {
        break missingId;
      }

      id = R.id.settings_phone_number_edit;
      TextView settingsPhoneNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsPhoneNumberEdit == null) {
        break missingId;
      }

      id = R.id.settings_user_login_edit;
      TextView settingsUserLoginEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsUserLoginEdit == null) {
        break missingId;
      }

      id = R.id.telephone_heading;
      TextView telephoneHeading = ViewBindings.findChildViewById(rootView, id);
      if (telephoneHeading == null) {
        break missingId;
      }

      id = R.id.userApplicationVersionCard;
      CardView userApplicationVersionCard = ViewBindings.findChildViewById(rootView, id);
      if (userApplicationVersionCard == null) {
        break missingId;
      }

      id = R.id.userInfoCard;
      CardView userInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (userInfoCard == null) {
        break missingId;
      }

      id = R.id.userPhonenumberCard;
      CardView userPhonenumberCard = ViewBindings.findChildViewById(rootView, id);
      if (userPhonenumberCard == null) {
        break missingId;
      }

      // The last lookup. If only version_number is missing, twelve searches succeed before the
      // break, and the message names version_number.
      id = R.id.version_number;
      TextView versionNumber = ViewBindings.findChildViewById(rootView, id);
      if (versionNumber == null) {
        break missingId;
      }

      // The root is cast after all thirteen children are found. A root of another class fails here
      // with a ClassCastException rather than a missing-id error.
      return new SettingsUserInfoBinding((LinearLayout) rootView, btnDeleteAccount, consumerNumber,
          consumerNumberHeading, copyConsumerNumberIcon, editorLayout, phoneEditIcon,
          settingsPhoneNumberEdit, settingsUserLoginEdit, telephoneHeading,
          userApplicationVersionCard, userInfoCard, userPhonenumberCard, versionNumber);
    }
    // id holds whichever lookup failed. getResourceName expands it to its package:type/entry form
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
