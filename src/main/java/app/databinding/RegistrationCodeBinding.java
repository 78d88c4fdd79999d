/*
 * Binds the registration code screen's views to fields under a ScrollView root. They are a next
 * button, an activation code input wrapper, phone-number text and layout views, a logo, a help
 * icon and two relative layouts. Only the three-argument inflate exists here, so callers must pass
 * a parent or null and say whether to attach. bind checks each view in a fixed order and throws,
 * naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

@SuppressWarnings("unused")
public final class RegistrationCodeBinding implements ViewBinding {
  /**
   * Set by casting the view given to bind, so the layout's top element must be a ScrollView.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final Button nextButton;

  /**
   * Holds the ValidatorTextInputLayout wrapper itself; no separate edit text is bound in this
   * class.
   */
  @NonNull
  public final ValidatorTextInputLayout edActivationCode;

  @NonNull
  public final TextView expandablePhoneInfo;

  @NonNull
  public final ImageView logoImage;

  /**
   * Declared as a TextView despite its name, and bind casts the found view only to TextView.
   */
  @NonNull
  public final TextView phoneEditButton;

  @NonNull
  public final LinearLayout phoneEditLayout;

  @NonNull
  public final ImageView phoneHelp;

  @NonNull
  public final LinearLayout phoneInfoLayout;

  @NonNull
  public final TextView phoneNumberDisplay;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout subLayout;

  private RegistrationCodeBinding(@NonNull ScrollView root, @NonNull Button nextButton,
      @NonNull ValidatorTextInputLayout edActivationCode, @NonNull TextView expandablePhoneInfo,
      @NonNull ImageView logoImage, @NonNull TextView phoneEditButton,
      @NonNull LinearLayout phoneEditLayout, @NonNull ImageView phoneHelp,
      @NonNull LinearLayout phoneInfoLayout, @NonNull TextView phoneNumberDisplay,
      @NonNull RelativeLayout relativeLayout, @NonNull RelativeLayout subLayout) {
    this.root = root;
    this.nextButton = nextButton;
    this.edActivationCode = edActivationCode;
    this.expandablePhoneInfo = expandablePhoneInfo;
    this.logoImage = logoImage;
    this.phoneEditButton = phoneEditButton;
    this.phoneEditLayout = phoneEditLayout;
    this.phoneHelp = phoneHelp;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeLayout = relativeLayout;
    this.subLayout = subLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * Passing a null parent is allowed only together with attachToParent false, since attaching
   * calls addView on the parent.
   */
  @NonNull
  public static RegistrationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because with true the inflater would return the parent, and bind would
    // then cast the parent to ScrollView.
    View root = inflater.inflate(R.layout.fragment_registration_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationCodeBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      // Field and id names differ here: the view with id btnNext becomes nextButton. Keep this in
      // mind when matching fields to the layout.
      id = R.id.btnNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      ValidatorTextInputLayout edActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (edActivationCode == null) {
        break missingId;
      }

      id = R.id.expandable_phone_info;
      TextView expandablePhoneInfo = ViewBindings.findChildViewById(rootView, id);
      if (expandablePhoneInfo == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phone_edit_button;
      TextView phoneEditButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditButton == null) {
        break missingId;
      }

      id = R.id.phone_edit_layout;
      LinearLayout phoneEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditLayout == null) {
        break missingId;
      }

      id = R.id.phone_help;
      ImageView phoneHelp = ViewBindings.findChildViewById(rootView, id);
      if (phoneHelp == null) {
        break missingId;
      }

      id = R.id.phone_info_layout;
      LinearLayout phoneInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInfoLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_display;
      TextView phoneNumberDisplay = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberDisplay == null) {
        break missingId;
      }

      // The field takes the layout's id, relativeLayout, which is also the name of its type in
      // lower camel case.
      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; a root that is not a ScrollView fails at
      // this cast with ClassCastException.
      return new RegistrationCodeBinding((ScrollView) rootView, nextButton, edActivationCode,
          expandablePhoneInfo, logoImage, phoneEditButton, phoneEditLayout, phoneHelp,
          phoneInfoLayout, phoneNumberDisplay, relativeLayout, subLayout);
    }
    // id still holds the lookup that failed, so its resource name identifies the first missing
    // view in declaration order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
