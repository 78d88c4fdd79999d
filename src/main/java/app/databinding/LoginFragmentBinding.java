/*
 * Binds the fragment_login layout to typed fields. These cover the login and password EditTexts
 * with their ValidatorTextInputLayout wrappers, the login, lost-password and registration buttons,
 * a relogin message, a help icon, a region label and the layouts around them. Only the
 * three-argument inflate exists, so callers always pass a parent (which may be null) and an attach
 * flag. bind checks fifteen children in a fixed order and throws NullPointerException for the
 * first id it cannot find. The root is cast to ScrollView only once every lookup has succeeded.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class LoginFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Bound to the view whose id is TextView, not to a class of that name.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLostPassword;

  @NonNull
  public final Button btnRegistration;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final EditText edLogin;

  /**
   * Found on its own from the root, like edLogin. Nothing checks that edLogin really sits inside
   * this wrapper; the same holds for edPasswordInput and edPassword.
   */
  @NonNull
  public final ValidatorTextInputLayout edLoginInput;

  @NonNull
  public final EditText edPassword;

  @NonNull
  public final ValidatorTextInputLayout edPasswordInput;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final TextView messageReloginText;

  @NonNull
  public final ImageView milafenHelp;

  /**
   * A child RelativeLayout whose id is rootView. It is not the root: the root is the private
   * ScrollView field. The suffix is needed because bind's parameter already uses the name
   * rootView.
   */
  @NonNull
  public final RelativeLayout rootView2;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView txtRegion;

  private LoginFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView textView,
      @NonNull Button btnLogin, @NonNull Button btnLostPassword, @NonNull Button btnRegistration,
      @NonNull LinearLayout controlsLayout, @NonNull EditText edLogin,
      @NonNull ValidatorTextInputLayout edLoginInput, @NonNull EditText edPassword,
      @NonNull ValidatorTextInputLayout edPasswordInput, @NonNull LinearLayout loginLayout,
      @NonNull TextView messageReloginText, @NonNull ImageView milafenHelp,
      @NonNull RelativeLayout rootView2, @NonNull RelativeLayout subLayout,
      @NonNull TextView txtRegion) {
    this.rootView = rootView;
    this.textView = textView;
    this.btnLogin = btnLogin;
    this.btnLostPassword = btnLostPassword;
    this.btnRegistration = btnRegistration;
    this.controlsLayout = controlsLayout;
    this.edLogin = edLogin;
    this.edLoginInput = edLoginInput;
    this.edPassword = edPassword;
    this.edPasswordInput = edPasswordInput;
    this.loginLayout = loginLayout;
    this.messageReloginText = messageReloginText;
    this.milafenHelp = milafenHelp;
    this.rootView2 = rootView2;
    this.subLayout = subLayout;
    this.txtRegion = txtRegion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params. With attachToParent true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.TextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLostPassword;
      Button btnLostPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnLostPassword == null) {
        break missingId;
      }

      id = R.id.btnRegistration;
      Button btnRegistration = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistration == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.edLogin;
      EditText edLogin = ViewBindings.findChildViewById(rootView, id);
      if (edLogin == null) {
        break missingId;
      }

      id = R.id.edLoginInput;
      // findChildViewById is generic, and its type comes from the declared local. If the view with
      // this id exists but is not a ValidatorTextInputLayout, the assignment throws
      // ClassCastException instead of taking the null branch.
      ValidatorTextInputLayout edLoginInput = ViewBindings.findChildViewById(rootView, id);
      if (edLoginInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText edPassword = ViewBindings.findChildViewById(rootView, id);
      if (edPassword == null) {
        break missingId;
      }

      id = R.id.edPasswordInput;
      ValidatorTextInputLayout edPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edPasswordInput == null) {
        break missingId;
      }

      id = R.id.loginLayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.message_relogin_txt;
      TextView messageReloginText = ViewBindings.findChildViewById(rootView, id);
      if (messageReloginText == null) {
        break missingId;
      }

      id = R.id.milafen_help;
      ImageView milafenHelp = ViewBindings.findChildViewById(rootView, id);
      if (milafenHelp == null) {
        break missingId;
      }

      // The id named rootView is looked up among the root's descendants. Even if the root itself
      // carried this id, it would not be found here.
      id = R.id.rootView;
      RelativeLayout rootView2 = ViewBindings.findChildViewById(rootView, id);
      if (rootView2 == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.txtRegion;
      TextView txtRegion = ViewBindings.findChildViewById(rootView, id);
      if (txtRegion == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all fifteen lookups succeed. A root of another type
      // therefore fails with ClassCastException here, not with the missing-view error.
      return new LoginFragmentBinding((ScrollView) rootView, textView, btnLogin, btnLostPassword,
          btnRegistration, controlsLayout, edLogin, edLoginInput, edPassword, edPasswordInput,
          loginLayout, messageReloginText, milafenHelp, rootView2, subLayout, txtRegion);
    }
    // Only reached after a break. id holds the first absent view, so the message names only one
    // missing view, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
