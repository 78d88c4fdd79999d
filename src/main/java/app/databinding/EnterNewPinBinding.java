/*
 * Holds typed references to the views of the fragment_enter_new_pin layout, whose root is a
 * ScrollView. inflate creates the tree and passes it to bind. bind resolves sixteen child views by
 * id in a fixed order, wraps the included logo in MilaFenLogoBinding and reuses the root itself as
 * scrollRoot. The result is a fixed set of public final references, and bind throws at the first
 * view it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

public final class EnterNewPinBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind; it is the same object as scrollRoot.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final LinearLayout createPinInfo;

  @NonNull
  public final TextView createPinMessage;

  @NonNull
  public final TextView helpText;

  @NonNull
  public final ImageView imgVisibility;

  @NonNull
  public final ValidatorTextInputLayout newPinLayout;

  @NonNull
  public final Button newPinOkButton;

  @NonNull
  public final ImageView openKeyboardIcon;

  /**
   * A nested binding rather than a view; the included view itself is reachable as
   * milaFenLogo.getRoot().
   */
  @NonNull
  public final MilaFenLogoBinding milaFenLogo;

  /**
   * The four PIN boxes are separate fields, bound from the ids pinEditBox1 to pinEditBox4 and
   * looked up in that order.
   */
  @NonNull
  public final EditText pinEditBox1;

  @NonNull
  public final EditText pinEditBox2;

  @NonNull
  public final EditText pinEditBox3;

  @NonNull
  public final EditText pinEditBox4;

  @NonNull
  public final ImageView pinHelp;

  @NonNull
  public final ConstraintLayout pinLayout;

  /**
   * Not looked up as a child: bind assigns the root view here, so scrollRoot and getRoot() return
   * the same ScrollView.
   */
  @NonNull
  public final ScrollView scrollRoot;

  @NonNull
  public final LinearLayout rootOtpLayout;

  @NonNull
  public final SwitchCompat switchUseFingerprintSensor;

  private EnterNewPinBinding(@NonNull ScrollView rootView, @NonNull LinearLayout createPinInfo,
      @NonNull TextView createPinMessage, @NonNull TextView helpText,
      @NonNull ImageView imgVisibility, @NonNull ValidatorTextInputLayout newPinLayout,
      @NonNull Button newPinOkButton, @NonNull ImageView openKeyboardIcon,
      @NonNull MilaFenLogoBinding milaFenLogo, @NonNull EditText pinEditBox1,
      @NonNull EditText pinEditBox2, @NonNull EditText pinEditBox3, @NonNull EditText pinEditBox4,
      @NonNull ImageView pinHelp, @NonNull ConstraintLayout pinLayout,
      @NonNull ScrollView scrollRoot, @NonNull LinearLayout rootOtpLayout,
      @NonNull SwitchCompat switchUseFingerprintSensor) {
    this.root = rootView;
    this.createPinInfo = createPinInfo;
    this.createPinMessage = createPinMessage;
    this.helpText = helpText;
    this.imgVisibility = imgVisibility;
    this.newPinLayout = newPinLayout;
    this.newPinOkButton = newPinOkButton;
    this.openKeyboardIcon = openKeyboardIcon;
    this.milaFenLogo = milaFenLogo;
    this.pinEditBox1 = pinEditBox1;
    this.pinEditBox2 = pinEditBox2;
    this.pinEditBox3 = pinEditBox3;
    this.pinEditBox4 = pinEditBox4;
    this.pinHelp = pinHelp;
    this.pinLayout = pinLayout;
    this.scrollRoot = scrollRoot;
    this.rootOtpLayout = rootOtpLayout;
    this.switchUseFingerprintSensor = switchUseFingerprintSensor;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * Only this three-argument form exists in this class; a caller with no container passes null and
   * false. When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static EnterNewPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own ScrollView rather than the
    // parent, and bind casts that view to ScrollView.
    View root = inflater.inflate(R.layout.fragment_enter_new_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterNewPinBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it names the missing view in the
    // exception message.
    int id;
    missingId: {
      id = R.id.createPinInfo;
      LinearLayout createPinInfo = ViewBindings.findChildViewById(rootView, id);
      if (createPinInfo == null) {
        break missingId;
      }

      id = R.id.createPinMessage;
      TextView createPinMessage = ViewBindings.findChildViewById(rootView, id);
      if (createPinMessage == null) {
        break missingId;
      }

      id = R.id.help_text;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.imgVisibility;
      ImageView imgVisibility = ViewBindings.findChildViewById(rootView, id);
      if (imgVisibility == null) {
        break missingId;
      }

      id = R.id.newPinLayout;
      ValidatorTextInputLayout newPinLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPinLayout == null) {
        break missingId;
      }

      // The field newPinOkButton is bound from the id newPinOKButton, with the capital K used in
      // the layout.
      id = R.id.newPinOKButton;
      Button newPinOkButton = ViewBindings.findChildViewById(rootView, id);
      if (newPinOkButton == null) {
        break missingId;
      }

      id = R.id.openKeyboardIcon;
      ImageView openKeyboardIcon = ViewBindings.findChildViewById(rootView, id);
      if (openKeyboardIcon == null) {
        break missingId;
      }

      id = R.id.milaFenLogo;
      // milaFenLogo is an included layout. It is found as a plain View and wrapped in
      // MilaFenLogoBinding, whose bind throws if its own guidelines or image are missing.
      View milaFenLogo = ViewBindings.findChildViewById(rootView, id);
      if (milaFenLogo == null) {
        break missingId;
      }
      // Runs as soon as the include is found, so a failure inside the logo layout surfaces before
      // the PIN boxes are looked up.
      MilaFenLogoBinding binding_milaFenLogo = MilaFenLogoBinding.bind(milaFenLogo);

      id = R.id.pinEditBox1;
      EditText pinEditBox1 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox1 == null) {
        break missingId;
      }

      id = R.id.pinEditBox2;
      EditText pinEditBox2 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox2 == null) {
        break missingId;
      }

      id = R.id.pinEditBox3;
      EditText pinEditBox3 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox3 == null) {
        break missingId;
      }

      id = R.id.pinEditBox4;
      EditText pinEditBox4 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox4 == null) {
        break missingId;
      }

      id = R.id.pin_help;
      ImageView pinHelp = ViewBindings.findChildViewById(rootView, id);
      if (pinHelp == null) {
        break missingId;
      }

      id = R.id.pinLayout;
      ConstraintLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinLayout == null) {
        break missingId;
      }

      // The cast comes after the pinLayout check, so a missing earlier view is reported before a
      // wrong root type. A root that is not a ScrollView throws ClassCastException here.
      ScrollView scrollRoot = (ScrollView) rootView;

      id = R.id.root_otp_layout;
      LinearLayout rootOtpLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootOtpLayout == null) {
        break missingId;
      }

      id = R.id.switchUseFingerprintSensor;
      SwitchCompat switchUseFingerprintSensor = ViewBindings.findChildViewById(rootView, id);
      if (switchUseFingerprintSensor == null) {
        break missingId;
      }

      return new EnterNewPinBinding((ScrollView) rootView, createPinInfo, createPinMessage,
          helpText, imgVisibility, newPinLayout, newPinOkButton, openKeyboardIcon,
          binding_milaFenLogo, pinEditBox1, pinEditBox2, pinEditBox3, pinEditBox4, pinHelp, pinLayout,
          scrollRoot, rootOtpLayout, switchUseFingerprintSensor);
    }
    // Suppose only pinEditBox3 is missing: boxes 1 and 2 are found, the break leaves id at
    // R.id.pinEditBox3, and the message ends with a resource name ending in :id/pinEditBox3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
