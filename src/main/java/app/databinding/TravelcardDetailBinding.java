/*
 * Binds the activity_travelcard_detail layout to typed fields: delete and save buttons, a scan
 * row, a nested ToolbarBinding, an invalid-card text, name and number EditTexts, and a type
 * Spinner. The inflate overloads build the tree and pass its root to bind. bind finds each child
 * in a fixed order, wraps the toolbar view in its own binding, and throws NullPointerException
 * naming the first id it cannot find. The root must be a CoordinatorLayout; it is cast when the
 * binding is built.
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

import net.milafen.paikkuri.R;

public final class TravelcardDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatButton buttonDelete;

  @NonNull
  public final AppCompatButton buttonSave;

  @NonNull
  public final LinearLayout buttonScanTc;

  /**
   * A binding object, not a view; the toolbar's own views are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolBar;

  @NonNull
  public final TextView travelcardInvalid;

  @NonNull
  public final EditText travelcardNameEdit;

  @NonNull
  public final EditText travelcardNumberEdit;

  @NonNull
  public final Spinner travelcardTypeSpinner;

  private TravelcardDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton buttonDelete, @NonNull AppCompatButton buttonSave,
      @NonNull LinearLayout buttonScanTc, @NonNull ToolbarBinding toolBar,
      @NonNull TextView travelcardInvalid, @NonNull EditText travelcardNameEdit,
      @NonNull EditText travelcardNumberEdit, @NonNull Spinner travelcardTypeSpinner) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonSave = buttonSave;
    this.buttonScanTc = buttonScanTc;
    this.toolBar = toolBar;
    this.travelcardInvalid = travelcardInvalid;
    this.travelcardNameEdit = travelcardNameEdit;
    this.travelcardNumberEdit = travelcardNumberEdit;
    this.travelcardTypeSpinner = travelcardTypeSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelcardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the view is neither attached nor given a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelcardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params. With attachToParent true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_travelcard_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelcardDetailBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.button_delete;
      // findChildViewById is generic and takes its type from the declared local. A view with this
      // id that is not an AppCompatButton throws ClassCastException at the assignment, which the
      // null check does not catch.
      AppCompatButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_save;
      AppCompatButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.button_scan_tc;
      LinearLayout buttonScanTc = ViewBindings.findChildViewById(rootView, id);
      if (buttonScanTc == null) {
        break missingId;
      }

      id = R.id.toolBar;
      // Fetched as a plain View because only ToolbarBinding needs it; that binding then resolves
      // the views inside this subtree.
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // Built before the travelcard_invalid lookup, so whatever ToolbarBinding.bind does with its
      // subtree happens before the remaining four checks.
      ToolbarBinding binding_toolBar = ToolbarBinding.bind(toolBar);

      id = R.id.travelcard_invalid;
      TextView travelcardInvalid = ViewBindings.findChildViewById(rootView, id);
      if (travelcardInvalid == null) {
        break missingId;
      }

      id = R.id.travelcard_name_edit;
      EditText travelcardNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (travelcardNameEdit == null) {
        break missingId;
      }

      id = R.id.travelcard_number_edit;
      EditText travelcardNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (travelcardNumberEdit == null) {
        break missingId;
      }

      id = R.id.travelcard_type_spinner;
      Spinner travelcardTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (travelcardTypeSpinner == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs only after all eight lookups succeed, so a wrong root type
      // fails with ClassCastException rather than the missing-view error.
      return new TravelcardDetailBinding((CoordinatorLayout) rootView, buttonDelete, buttonSave,
          buttonScanTc, binding_toolBar, travelcardInvalid, travelcardNameEdit,
          travelcardNumberEdit, travelcardTypeSpinner);
    }
    // id holds the first absent view in lookup order. For example, if button_save and the spinner
    // are both absent, the message names button_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
