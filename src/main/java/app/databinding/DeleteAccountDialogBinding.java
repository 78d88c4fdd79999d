/*
 * Binds the views of the delete-account dialog layout to typed final fields, so callers can reach
 * them without doing their own lookups. Either inflate method builds
 * R.layout.dialog_delete_account and passes the root to bind. bind finds fifteen child views by
 * ID, in a fixed order, and hands them with the root to the private constructor. A binding is
 * returned only when every lookup succeeds. The first view found missing stops the search and is
 * named in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class DeleteAccountDialogBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. It is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnUseBiometric;

  @NonNull
  public final View dot1Circle;

  @NonNull
  public final View dot2Circle;

  @NonNull
  public final View dot3Circle;

  @NonNull
  public final View dot4Circle;

  @NonNull
  public final EditText edtPin;

  @NonNull
  public final LinearLayout layoutDots;

  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtWarning;

  /**
   * Private, so bind is the only way to get an instance, and every view passed in has already been
   * checked against null.
   */
  private DeleteAccountDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull Button btnUseBiometric,
      @NonNull View dot1Circle, @NonNull View dot2Circle, @NonNull View dot3Circle,
      @NonNull View dot4Circle, @NonNull EditText edtPin, @NonNull LinearLayout layoutDots,
      @NonNull View pinDot1, @NonNull View pinDot2, @NonNull View pinDot3, @NonNull View pinDot4,
      @NonNull TextView txtTitle, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnUseBiometric = btnUseBiometric;
    this.dot1Circle = dot1Circle;
    this.dot2Circle = dot2Circle;
    this.dot3Circle = dot3Circle;
    this.dot4Circle = dot4Circle;
    this.edtPin = edtPin;
    this.layoutDots = layoutDots;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.txtTitle = txtTitle;
    this.txtWarning = txtWarning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with false, so it only supplies layout parameters. Attaching is a separate
    // step below, so bind always receives the layout's own root. When attachToParent is true,
    // parent must not be null, or the addView call throws.
    View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID it tried,
    // so control falls through to the throw below. Reaching the return inside means all fifteen
    // views were found.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnUseBiometric;
      Button btnUseBiometric = ViewBindings.findChildViewById(rootView, id);
      if (btnUseBiometric == null) {
        break missingId;
      }

      // The four dotNCircle views and the four pinDotN views each have their own ID and check, so
      // a layout lacking any single one fails the whole bind.
      id = R.id.dot1Circle;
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

      id = R.id.edtPin;
      EditText edtPin = ViewBindings.findChildViewById(rootView, id);
      if (edtPin == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      LinearLayout layoutDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutDots == null) {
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

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout. It runs
      // only after every child lookup has passed.
      return new DeleteAccountDialogBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          btnUseBiometric, dot1Circle, dot2Circle, dot3Circle, dot4Circle, edtPin, layoutDots,
          pinDot1, pinDot2, pinDot3, pinDot4, txtTitle, txtWarning);
    }
    // Turns the numeric ID into its resource name; a missing btnOk gives a message ending in
    // id/btnOk. If btnOk and txtWarning were both missing, only btnOk is named, because it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
