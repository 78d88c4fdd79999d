/*
 * Gives typed access to the views of the fragment_change_pin_old_pin layout. These are a PIN entry
 * field, four separate dot views with their container, message and warning texts, and a
 * fingerprint area with its buttons. inflate builds the tree and passes its root to bind, which
 * looks up fourteen required descendants in a fixed order and constructs the instance only when
 * all are present. The root LinearLayout is kept private and exposed through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ChangePinOldPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelFingerPrintButton;

  @NonNull
  public final TableLayout fingerPrintConfirmArea;

  @NonNull
  public final TextView fingerPrintConfirmText;

  @NonNull
  public final Button fingerprintButton;

  /**
   * Bound from the view with id imageView2, so a search of the layout for imageView will not find
   * it.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TableLayout mainPinTableArea;

  /**
   * Typed only as View, so a view of any class under this id satisfies the lookup, and callers get
   * only View methods unless they cast.
   */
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

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtWarning;

  private ChangePinOldPinBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelFingerPrintButton,
      @NonNull TableLayout fingerPrintConfirmArea, @NonNull TextView fingerPrintConfirmText,
      @NonNull Button fingerprintButton, @NonNull ImageView imageView,
      @NonNull TableLayout mainPinTableArea, @NonNull View pinDot1, @NonNull View pinDot2,
      @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDots,
      @NonNull EditText pinEdit, @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.cancelFingerPrintButton = cancelFingerPrintButton;
    this.fingerPrintConfirmArea = fingerPrintConfirmArea;
    this.fingerPrintConfirmText = fingerPrintConfirmText;
    this.fingerprintButton = fingerprintButton;
    this.imageView = imageView;
    this.mainPinTableArea = mainPinTableArea;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDots = pinDots;
    this.pinEdit = pinEdit;
    this.txtMessage = txtMessage;
    this.txtWarning = txtWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePinOldPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent supplies only layout parameters. Attaching below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_change_pin_old_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePinOldPinBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancelFingerPrintButton;
      // The generic lookup's result is cast to the declared type at the assignment. A view of
      // another class under this id therefore throws ClassCastException instead of breaking to the
      // missing-id path.
      AppCompatButton cancelFingerPrintButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelFingerPrintButton == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmArea;
      TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmArea == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmText;
      TextView fingerPrintConfirmText = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmText == null) {
        break missingId;
      }

      id = R.id.fingerprint_button;
      Button fingerprintButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintButton == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.mainPinTableArea;
      TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
      if (mainPinTableArea == null) {
        break missingId;
      }

      // The four dots are looked up one by one, pinDot1 through pinDot4; if several are missing,
      // only the first in that order is reported.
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

      // The cast needs a LinearLayout root, matching the type getRoot declares; any other root
      // type throws ClassCastException here.
      return new ChangePinOldPinBinding((LinearLayout) rootView, cancelFingerPrintButton,
          fingerPrintConfirmArea, fingerPrintConfirmText, fingerprintButton, imageView,
          mainPinTableArea, pinDot1, pinDot2, pinDot3, pinDot4, pinDots, pinEdit, txtMessage,
          txtWarning);
    }
    // id still holds the lookup that failed. For example, with pinEdit absent, the message names
    // pinEdit, and txtMessage and txtWarning are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
