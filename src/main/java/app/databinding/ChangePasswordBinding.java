/*
 * Binds the activity_change_password layout, whose root must be a ScrollView. Both inflate
 * overloads funnel into bind. bind searches eleven ids in alphabetical order and stops at the
 * first absent one, throwing a NullPointerException with its resource name. Two of the found views
 * are included layouts that are handed to their own binding classes, and those bindings are stored
 * in place of the raw views. The root is exposed twice, through getRoot and through scrollView.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

public final class ChangePasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Same object as rootView: bind takes both from the one cast root, so the layout needs no
   * separate child with a scrollView id.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * The field is spelled appBar but is looked up under the id appbar. It holds the result of
   * ToolbarBinding.bind on that view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final EditText edNewPassword;

  /**
   * Typed as ValidatorTextInputLayout, so the view with this id must be of that class or a
   * subclass. Otherwise the assignment in bind throws a ClassCastException instead of the
   * missing-id error.
   */
  @NonNull
  public final ValidatorTextInputLayout edNewPasswordInput;

  @NonNull
  public final ValidatorTextInputLayout edOldPasswordInput;

  @NonNull
  public final EditText edPassword;

  @NonNull
  public final ImageView imageView;

  /**
   * Wraps the view with id progress_spinner, built the same way as appBar.
   */
  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final LinearLayout subLayout;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView titleText;

  private ChangePasswordBinding(@NonNull ScrollView rootView, @NonNull ScrollView scrollView,
      @NonNull ToolbarBinding appBar, @NonNull Button buttonOk, @NonNull EditText edNewPassword,
      @NonNull ValidatorTextInputLayout edNewPasswordInput,
      @NonNull ValidatorTextInputLayout edOldPasswordInput, @NonNull EditText edPassword,
      @NonNull ImageView imageView, @NonNull ProgressSpinnerBinding progressSpinner,
      @NonNull LinearLayout subLayout, @NonNull TextView textMessage,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.appBar = appBar;
    this.buttonOk = buttonOk;
    this.edNewPassword = edNewPassword;
    this.edNewPasswordInput = edNewPasswordInput;
    this.edOldPasswordInput = edOldPasswordInput;
    this.edPassword = edPassword;
    this.imageView = imageView;
    this.progressSpinner = progressSpinner;
    this.subLayout = subLayout;
    this.textMessage = textMessage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root, not parent, while parent still
    // supplies layout params. Attaching is done afterwards only when asked, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup. A root of another type therefore fails with a
      // ClassCastException before any missing id can be reported.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      // The null check comes before ToolbarBinding.bind, so an absent include is reported under
      // appbar instead of being passed on as null.
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.edNewPassword;
      EditText edNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (edNewPassword == null) {
        break missingId;
      }

      id = R.id.edNewPasswordInput;
      ValidatorTextInputLayout edNewPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edNewPasswordInput == null) {
        break missingId;
      }

      id = R.id.edOldPasswordInput;
      ValidatorTextInputLayout edOldPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edOldPasswordInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText edPassword = ViewBindings.findChildViewById(rootView, id);
      if (edPassword == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // The local is named binding_progressSpinner so it does not clash with the raw
      // progressSpinner view found just above.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.subLayout;
      LinearLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The first two arguments are the same root view, cast twice.
      return new ChangePasswordBinding((ScrollView) rootView, scrollView, appBar, buttonOk,
          edNewPassword, edNewPasswordInput, edOldPasswordInput, edPassword, imageView,
          binding_progressSpinner, subLayout, textMessage, titleText);
    }
    // id still holds the id whose search failed. For example, if buttonOk is found but
    // edNewPassword is not, id is R.id.edNewPassword and the later eight ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
