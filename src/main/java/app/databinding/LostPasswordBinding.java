/*
 * Gathers the views of the lost-password screen into one object: plain widgets, the email field
 * with its ValidatorTextInputLayout wrapper, toolbar parts, and nested bindings for an included
 * image section and a progress spinner. inflate creates the layout and passes its root to bind.
 * bind resolves the children in a fixed order and stops at the first one not found. The included
 * sections are found as plain views and then handed to their own binding classes, so their inner
 * views matter too.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

public final class LostPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final ValidatorTextInputLayout emailInput;

  /**
   * A nested binding over the view found under the id imageView, not an ImageView widget itself;
   * its inner views are reached through this object.
   */
  @NonNull
  public final ImageViewBinding imageSection;

  @NonNull
  public final TextView lostPasswordDesc;

  @NonNull
  public final TextView messageText;

  /**
   * A nested binding whose root is a LinearLayout holding a progressSpinner child, as
   * ProgressSpinnerBinding.bind requires.
   */
  @NonNull
  public final ProgressSpinnerBinding spinner;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  private LostPasswordBinding(@NonNull FrameLayout rootView, @NonNull TableLayout tableLayout,
      @NonNull TextView textView, @NonNull ImageView backgroundImage,
      @NonNull AppBarLayout appBar, @NonNull Button cancelButton, @NonNull Button okButton,
      @NonNull EditText emailEdit, @NonNull ValidatorTextInputLayout emailInput,
      @NonNull ImageViewBinding imageSection, @NonNull TextView lostPasswordDesc,
      @NonNull TextView messageText, @NonNull ProgressSpinnerBinding spinner,
      @NonNull RelativeLayout subLayout, @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.textView = textView;
    this.backgroundImage = backgroundImage;
    this.appBar = appBar;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.emailEdit = emailEdit;
    this.emailInput = emailInput;
    this.imageSection = imageSection;
    this.lostPasswordDesc = lostPasswordDesc;
    this.messageText = messageText;
    this.spinner = spinner;
    this.subLayout = subLayout;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LostPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LostPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root that bind expects, not the parent.
    // When attachToParent is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_lost_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LostPasswordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    // Lookups run in declaration order, so when several views are absent only the earliest in this
    // sequence is reported.
    missingId: {
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.TextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.appStartBackgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.edEmail;
      EditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.edEmailInput;
      // The result is assigned to ValidatorTextInputLayout, so a view of another class under
      // edEmailInput fails with ClassCastException at this assignment.
      ValidatorTextInputLayout emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.imageView;
      View imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }
      // This runs before the remaining lookups, so anything ImageViewBinding.bind throws ends
      // binding here, outside the missingId reporting below.
      ImageViewBinding binding_imageView = ImageViewBinding.bind(imageView);

      id = R.id.lostPasswordDesc;
      TextView lostPasswordDesc = ViewBindings.findChildViewById(rootView, id);
      if (lostPasswordDesc == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.spinner;
      View spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }
      // If the spinner view lacks a progressSpinner child, ProgressSpinnerBinding.bind throws its
      // own NullPointerException naming progressSpinner. The lookups for subLayout, toolbar and
      // toolbar_logo then never run.
      ProgressSpinnerBinding binding_spinner = ProgressSpinnerBinding.bind(spinner);

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // This is reached only when all fifteen child lookups succeeded; the cast then requires the
      // root to be a FrameLayout.
      return new LostPasswordBinding((FrameLayout) rootView, tableLayout, textView,
          backgroundImage, appBar, cancelButton, okButton, emailEdit, emailInput,
          binding_imageView, lostPasswordDesc, messageText, binding_spinner, subLayout, toolbar,
          toolbarLogo);
    }
    // The message uses the resource name of the id that failed, so a missing buttonOk is reported
    // under a full name ending in id/buttonOk.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
