/*
 * Gives typed access to layout fragment_registration_email. Its RelativeLayout root holds a
 * toolbar from an included layout bound as ToolbarBinding, a Button, two
 * ValidatorTextInputLayouts, a LinearLayout, an ImageView, two TextViews and a nested
 * RelativeLayout. inflate builds the tree and bind resolves the nine children by id, building the
 * ToolbarBinding first. bind throws naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

public final class RegistrationEmailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Named appBar but found by the id appbar; its inner views are fields of the nested binding.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final Button btnNext;

  /**
   * Both text fields are ValidatorTextInputLayouts; the binding only holds them and does no
   * reading or checking of their input.
   */
  @NonNull
  public final ValidatorTextInputLayout edRegistrationEmail;

  @NonNull
  public final ValidatorTextInputLayout edRegistrationPassword;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final ImageView helpImage;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final TextView registrationEmailGdpr;

  @NonNull
  public final RelativeLayout subLayout;

  private RegistrationEmailBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull Button btnNext, @NonNull ValidatorTextInputLayout edRegistrationEmail,
      @NonNull ValidatorTextInputLayout edRegistrationPassword,
      @NonNull LinearLayout emailView, @NonNull ImageView helpImage,
      @NonNull TextView loginText, @NonNull TextView registrationEmailGdpr,
      @NonNull RelativeLayout subLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnNext = btnNext;
    this.edRegistrationEmail = edRegistrationEmail;
    this.edRegistrationPassword = edRegistrationPassword;
    this.emailView = emailView;
    this.helpImage = helpImage;
    this.loginText = loginText;
    this.registrationEmailGdpr = registrationEmailGdpr;
    this.subLayout = subLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists; parent may be null only when attachToParent is false,
   * since addView is called on it otherwise.
   */
  @NonNull
  public static RegistrationEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of the parent, and that root
    // is what bind casts to RelativeLayout.
    View root = inflater.inflate(R.layout.fragment_registration_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationEmailBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The toolbar binding is built right after its view is found, so if its bind throws, no
      // later child has been checked.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edRegistrationEmail;
      ValidatorTextInputLayout edRegistrationEmail = ViewBindings.findChildViewById(rootView, id);
      if (edRegistrationEmail == null) {
        break missingId;
      }

      id = R.id.edRegistrationPassword;
      ValidatorTextInputLayout edRegistrationPassword = ViewBindings.findChildViewById(rootView, id);
      if (edRegistrationPassword == null) {
        break missingId;
      }

      // Found by email_view, which is spelled differently from the field emailView.
      id = R.id.email_view;
      LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      // helpImage and loginText are found by milafen_help and milafen_login_text; the field names do
      // not follow the ids.
      id = R.id.milafen_help;
      ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
      if (helpImage == null) {
        break missingId;
      }

      id = R.id.milafen_login_text;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.registration_email_gdpr;
      TextView registrationEmailGdpr = ViewBindings.findChildViewById(rootView, id);
      if (registrationEmailGdpr == null) {
        break missingId;
      }

      // subLayout is a RelativeLayout inside the RelativeLayout root; the lookup finds it by id
      // wherever it sits below the root.
      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a RelativeLayout throws a ClassCastException
      // only after all nine children have been found.
      return new RegistrationEmailBinding((RelativeLayout) rootView, binding_appBar, btnNext,
          edRegistrationEmail, edRegistrationPassword, emailView, helpImage, loginText,
          registrationEmailGdpr, subLayout);
    }
    // For example, if registration_email_gdpr is missing, the message ends with its full resource
    // name, since id was set to it just before the failed check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
