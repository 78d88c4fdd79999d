/*
 * Binds the PIN lock dialog layout, dialog_lock_app_pin. Its ConstraintLayout root holds two rows
 * of four dot views, a PIN EditText, a number picker with its label, a checkbox, confirm, cancel
 * and save buttons, message and warning texts, table areas and an included image layout. Either
 * inflate overload builds the tree and passes the root to bind. bind checks all twenty-seven child
 * ids in a fixed order, wraps the included image layout in an ImageLayoutBinding, and throws with
 * the name of the first id it cannot find, so only a complete tree yields a binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class LockAppPinDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView acceptLayout;

  @NonNull
  public final LinearLayout buttonsView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  /**
   * The four dotNCircle views and the four pinDotN views are typed only as View. The layout may
   * use any view class for them, and callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View dot1Circle;

  @NonNull
  public final View dot2Circle;

  @NonNull
  public final View dot3Circle;

  @NonNull
  public final View dot4Circle;

  @NonNull
  public final TableLayout fingerPrintConfirmArea;

  /**
   * Nested binding, not a raw view: the included layout's children are reached through it.
   */
  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final ImageView keyboardIcon;

  @NonNull
  public final AppCompatCheckBox lockAppPinCheckbox;

  @NonNull
  public final TableLayout mainPinTableArea;

  @NonNull
  public final TextView numPickerText;

  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final LinearLayout pickerLayout;

  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final LinearLayout pinDots;

  @NonNull
  public final EditText pinEdit;

  /**
   * Looked up by id below the root, unlike the root itself. This is a separate view from the
   * ConstraintLayout returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout pinLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final LinearLayout settings;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtWarning;

  /**
   * Private, so bind is the only way to get an instance. By the time this runs, bind has already
   * null-checked every argument.
   */
  private LockAppPinDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView acceptLayout, @NonNull LinearLayout buttonsView,
      @NonNull Button cancelButton, @NonNull Button confirmButton, @NonNull View dot1Circle,
      @NonNull View dot2Circle, @NonNull View dot3Circle, @NonNull View dot4Circle,
      @NonNull TableLayout fingerPrintConfirmArea, @NonNull ImageLayoutBinding imageLayout,
      @NonNull ImageView keyboardIcon, @NonNull AppCompatCheckBox lockAppPinCheckbox,
      @NonNull TableLayout mainPinTableArea, @NonNull TextView numPickerText,
      @NonNull NumberPicker numberPicker, @NonNull LinearLayout pickerLayout,
      @NonNull View pinDot1, @NonNull View pinDot2, @NonNull View pinDot3, @NonNull View pinDot4,
      @NonNull LinearLayout pinDots, @NonNull EditText pinEdit,
      @NonNull ConstraintLayout pinLayout, @NonNull Button saveButton,
      @NonNull LinearLayout settings, @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.acceptLayout = acceptLayout;
    this.buttonsView = buttonsView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.dot1Circle = dot1Circle;
    this.dot2Circle = dot2Circle;
    this.dot3Circle = dot3Circle;
    this.dot4Circle = dot4Circle;
    this.fingerPrintConfirmArea = fingerPrintConfirmArea;
    this.imageLayout = imageLayout;
    this.keyboardIcon = keyboardIcon;
    this.lockAppPinCheckbox = lockAppPinCheckbox;
    this.mainPinTableArea = mainPinTableArea;
    this.numPickerText = numPickerText;
    this.numberPicker = numberPicker;
    this.pickerLayout = pickerLayout;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDots = pinDots;
    this.pinEdit = pinEdit;
    this.pinLayout = pinLayout;
    this.saveButton = saveButton;
    this.settings = settings;
    this.txtMessage = txtMessage;
    this.txtWarning = txtWarning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for use without a container: with no parent the inflater applies no container layout
   * parameters, and nothing is attached.
   */
  @NonNull
  public static LockAppPinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockAppPinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done by the branch below so bind always
    // receives the layout's own root. attachToParent true with a null parent ends in a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_lock_app_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockAppPinDialogBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Ids are checked in declaration order. If both cancelButton and txtWarning are missing, the
      // break happens at cancelButton and the message names it.
      id = R.id.accept_layout;
      // The looked-up view is assigned to a typed local. A view that has the right id but the
      // wrong class therefore fails with a ClassCastException here, not with the missing-id
      // exception.
      ScrollView acceptLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptLayout == null) {
        break missingId;
      }

      id = R.id.buttonsView;
      LinearLayout buttonsView = ViewBindings.findChildViewById(rootView, id);
      if (buttonsView == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dot1Circle;
      // Declared as plain View, so any view class carrying this id passes the check; the same
      // holds for the other dot and pinDot lookups.
      View dot1Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot1Circle == null) {
        break missingId;
      }

      id = R.id.dot2Circle;
      View dot2Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot2Circle == null) {
        break missingId;
      }

      id = R.id.dot3Circle;
      View dot3Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot3Circle == null) {
        break missingId;
      }

      id = R.id.dot4Circle;
      View dot4Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot4Circle == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmArea;
      TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmArea == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      // Fetched as a plain View so its presence can be checked before it is handed to the nested
      // bind.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // The nested bind runs mid-sequence, so any exception it throws appears before the ids after
      // imageLayout are checked.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      id = R.id.keyboardIcon;
      ImageView keyboardIcon = ViewBindings.findChildViewById(rootView, id);
      if (keyboardIcon == null) {
        break missingId;
      }

      id = R.id.lockAppPinCheckbox;
      AppCompatCheckBox lockAppPinCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (lockAppPinCheckbox == null) {
        break missingId;
      }

      id = R.id.mainPinTableArea;
      TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
      if (mainPinTableArea == null) {
        break missingId;
      }

      id = R.id.num_picker_text;
      TextView numPickerText = ViewBindings.findChildViewById(rootView, id);
      if (numPickerText == null) {
        break missingId;
      }

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.picker_layout;
      LinearLayout pickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pickerLayout == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.pinDots;
      LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.pinEdit;
      EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
      if (pinEdit == null) {
        break missingId;
      }

      id = R.id.pin_layout;
      // pin_layout is searched among the root's descendants, so even though it shares the root's
      // class, a missing pin_layout is still reported.
      ConstraintLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.settings;
      LinearLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // The root cast needs the layout's root to be a ConstraintLayout. Several neighbouring
      // parameters share a type (eight dot Views, three Buttons, two TextViews at the end), so a
      // reordered argument would still compile and silently swap fields; the order must match the
      // constructor exactly.
      return new LockAppPinDialogBinding((ConstraintLayout) rootView, acceptLayout, buttonsView,
          cancelButton, confirmButton, dot1Circle, dot2Circle, dot3Circle, dot4Circle,
          fingerPrintConfirmArea, binding_imageLayout, keyboardIcon, lockAppPinCheckbox,
          mainPinTableArea, numPickerText, numberPicker, pickerLayout, pinDot1, pinDot2, pinDot3,
          pinDot4, pinDots, pinEdit, pinLayout, saveButton, settings, txtMessage, txtWarning);
    }
    // Reached only by a break; id then holds the first missing child's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
