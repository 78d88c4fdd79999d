/*
 * Collects the gift card form's views into one object: two buttons, the number and PIN edit texts
 * with their ValidatorTextInputLayout wrappers, a spinner, a text view and an included toolbar.
 * inflate builds the layout and passes its root to bind. bind looks up each view by id in a fixed
 * order and throws, naming the first one it cannot find. Field names do not match the layout ids
 * in this class, so renaming an id means changing its lookup in bind too.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

@SuppressWarnings("unused")
public final class GiftcardDetailBinding implements ViewBinding {
  /**
   * bind casts the given root to CoordinatorLayout, so the layout's top element must be one, or a
   * ClassCastException follows.
   */
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final LinearLayout scanTcButton;

  @NonNull
  public final TextView giftcardInvalid;

  @NonNull
  public final EditText giftcardNumberEdit;

  @NonNull
  public final EditText giftcardPinEdit;

  @NonNull
  public final ValidatorTextInputLayout giftcardPinLayout;

  @NonNull
  public final ValidatorTextInputLayout giftcardLayout;

  @NonNull
  public final Spinner giftcardTypeSpinner;

  /**
   * Not a view but a nested binding over the included toolbar layout; the toolbar's own views are
   * reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private GiftcardDetailBinding(@NonNull CoordinatorLayout root,
      @NonNull AppCompatButton saveButton, @NonNull LinearLayout scanTcButton,
      @NonNull TextView giftcardInvalid, @NonNull EditText giftcardNumberEdit,
      @NonNull EditText giftcardPinEdit, @NonNull ValidatorTextInputLayout giftcardPinLayout,
      @NonNull ValidatorTextInputLayout giftcardLayout, @NonNull Spinner giftcardTypeSpinner,
      @NonNull ToolbarBinding toolbar) {
    this.root = root;
    this.saveButton = saveButton;
    this.scanTcButton = scanTcButton;
    this.giftcardInvalid = giftcardInvalid;
    this.giftcardNumberEdit = giftcardNumberEdit;
    this.giftcardPinEdit = giftcardPinEdit;
    this.giftcardPinLayout = giftcardPinLayout;
    this.giftcardLayout = giftcardLayout;
    this.giftcardTypeSpinner = giftcardTypeSpinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * No parent is given, so the root gets no layout parameters from one and is left unattached for
   * the caller to place.
   */
  @NonNull
  public static GiftcardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftcardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout root, not the parent;
    // attaching, when asked for, is done by hand just below.
    View root = inflater.inflate(R.layout.activity_giftcard_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftcardDetailBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      // Ids keep the layout's own names, such as button_save for saveButton and toolBar for
      // toolbar. Searching the layout for a field name will therefore not find its view.
      id = R.id.button_save;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.button_scan_tc;
      LinearLayout scanTcButton = ViewBindings.findChildViewById(rootView, id);
      if (scanTcButton == null) {
        break missingId;
      }

      id = R.id.giftcard_invalid;
      TextView giftcardInvalid = ViewBindings.findChildViewById(rootView, id);
      if (giftcardInvalid == null) {
        break missingId;
      }

      id = R.id.giftcard_number_edit;
      EditText giftcardNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (giftcardNumberEdit == null) {
        break missingId;
      }

      id = R.id.giftcard_pin_edit;
      EditText giftcardPinEdit = ViewBindings.findChildViewById(rootView, id);
      if (giftcardPinEdit == null) {
        break missingId;
      }

      id = R.id.giftcard_pin_textlayout;
      ValidatorTextInputLayout giftcardPinLayout = ViewBindings.findChildViewById(rootView, id);
      if (giftcardPinLayout == null) {
        break missingId;
      }

      id = R.id.giftcard_textlayout;
      ValidatorTextInputLayout giftcardLayout = ViewBindings.findChildViewById(rootView, id);
      if (giftcardLayout == null) {
        break missingId;
      }

      id = R.id.giftcard_type_spinner;
      Spinner giftcardTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (giftcardTypeSpinner == null) {
        break missingId;
      }

      id = R.id.toolBar;
      // Found as a plain View and handed to the toolbar binding only after the null check, so that
      // binding never gets null.
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolBar);

      // Reached only when all nine lookups succeeded; the root cast here fails with
      // ClassCastException if the layout's top element is not a CoordinatorLayout.
      return new GiftcardDetailBinding((CoordinatorLayout) rootView, saveButton, scanTcButton,
          giftcardInvalid, giftcardNumberEdit, giftcardPinEdit, giftcardPinLayout, giftcardLayout,
          giftcardTypeSpinner, binding_toolbar);
    }
    // On failure, id still holds the lookup that found nothing, for example
    // R.id.giftcard_type_spinner if only the spinner is absent, and it is turned into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
