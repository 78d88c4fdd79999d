/*
 * Binds the fragment_phone_activation layout. Its ScrollView tree holds the app bar, a Next
 * button, an activation-code ValidatorTextInputLayout with an EditText, a logo, phone number and
 * error texts, and several nesting layouts. inflate builds the tree and passes it to bind, which
 * resolves eleven ids in order and keeps the results, with the root, in final fields. Only the
 * three-argument inflate is offered, so callers always choose a parent and whether to attach.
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

public final class PhoneActivationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final Button nextButton;

  /**
   * Typed as ValidatorTextInputLayout and found under the id edActivationCode. The EditText under
   * editTextCode is a separate lookup stored in codeEditText, so both ids must exist.
   */
  @NonNull
  public final ValidatorTextInputLayout activationCodeLayout;

  @NonNull
  public final EditText codeEditText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout phoneCodeLayout;

  @NonNull
  public final TextView phoneErrorMessage;

  @NonNull
  public final LinearLayout phoneInfoLayout;

  @NonNull
  public final TextView phoneNumberDisplay;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final LinearLayout subLayout;

  private PhoneActivationBinding(@NonNull ScrollView rootView, @NonNull ToolbarBinding appBar,
      @NonNull Button nextButton,
      @NonNull ValidatorTextInputLayout activationCodeLayout, @NonNull EditText codeEditText,
      @NonNull ImageView logoImage, @NonNull LinearLayout phoneCodeLayout,
      @NonNull TextView phoneErrorMessage, @NonNull LinearLayout phoneInfoLayout,
      @NonNull TextView phoneNumberDisplay, @NonNull RelativeLayout relativeLayout,
      @NonNull LinearLayout subLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.nextButton = nextButton;
    this.activationCodeLayout = activationCodeLayout;
    this.codeEditText = codeEditText;
    this.logoImage = logoImage;
    this.phoneCodeLayout = phoneCodeLayout;
    this.phoneErrorMessage = phoneErrorMessage;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeLayout = relativeLayout;
    this.subLayout = subLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from parent without
    // adding the view. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_phone_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneActivationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one is reported by its id.
    int id;
    // Each break jumps past the return to the code after the block, so id at that point is the id
    // of the first view that was not found. Views after it are not checked.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Binding the app bar before the remaining lookups means a fault inside the toolbar is
      // reported ahead of any missing view further down this layout.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      // The cast to ValidatorTextInputLayout comes from the generic return type of
      // findChildViewById. A view of another type under this id therefore throws
      // ClassCastException here, not the missing-view error.
      ValidatorTextInputLayout activationCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeLayout == null) {
        break missingId;
      }

      id = R.id.editTextCode;
      EditText codeEditText = ViewBindings.findChildViewById(rootView, id);
      if (codeEditText == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phone_code_layout;
      LinearLayout phoneCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeLayout == null) {
        break missingId;
      }

      id = R.id.phone_error_message;
      TextView phoneErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (phoneErrorMessage == null) {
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

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      LinearLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // rootView is cast to ScrollView only here, after every lookup, so a root of another type is
      // caught last.
      return new PhoneActivationBinding((ScrollView) rootView, appBar, nextButton,
          activationCodeLayout, codeEditText, logoImage, phoneCodeLayout, phoneErrorMessage,
          phoneInfoLayout, phoneNumberDisplay, relativeLayout, subLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
