/*
 * Holds typed references to seven members of the phone_change_fragment layout, whose root is a
 * RelativeLayout. inflate creates the hierarchy detached, optionally adds it to the parent, then
 * hands it to bind. bind looks up each child id in a fixed order, wraps the appbar include in a
 * ToolbarBinding, and throws a NullPointerException naming the first id it cannot find. Only the
 * three-argument inflate exists, so callers always pass a parent (or null) and a flag.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;

import net.milafen.paikkuri.R;

public final class PhoneChangeFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under the id R.id.TextView, not under an id that matches the field name, so renaming
   * either side means changing the lookup in bind.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ValidatorTextInputLayout phoneValidatorInputLayout;

  @NonNull
  public final CardView purchaseCard;

  private PhoneChangeFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView titleText, @NonNull ToolbarBinding appBar,
      @NonNull AppCompatButton nextButton, @NonNull LinearLayout emailView,
      @NonNull ImageView backgroundImage,
      @NonNull ValidatorTextInputLayout phoneValidatorInputLayout, @NonNull CardView purchaseCard) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.appBar = appBar;
    this.nextButton = nextButton;
    this.emailView = emailView;
    this.backgroundImage = backgroundImage;
    this.phoneValidatorInputLayout = phoneValidatorInputLayout;
    this.purchaseCard = purchaseCard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneChangeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at this step; attaching is done separately below,
    // so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.phone_change_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneChangeFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the one to report.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are absent: if both btnNext and
      // purchaseCard are missing, the message names btnNext.
      id = R.id.TextView;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.email_view;
      LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.phoneChangeBackgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.phone_validator_input_layout;
      // The generic lookup casts to the declared type at assignment, so a view of another class
      // under this id throws ClassCastException instead of the missing-view error.
      ValidatorTextInputLayout phoneValidatorInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneValidatorInputLayout == null) {
        break missingId;
      }

      id = R.id.purchaseCard;
      CardView purchaseCard = ViewBindings.findChildViewById(rootView, id);
      if (purchaseCard == null) {
        break missingId;
      }

      return new PhoneChangeFragmentBinding((RelativeLayout) rootView, titleText, binding_appBar,
          nextButton, emailView, backgroundImage, phoneValidatorInputLayout, purchaseCard);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
