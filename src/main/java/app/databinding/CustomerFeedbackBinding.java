/*
 * Binds the views of fragment_app_customer_feedback into a single object with one typed field per
 * required view. inflate creates the layout and passes its root to bind. bind looks up eight
 * children by id in a fixed order and builds the object only if all are found; otherwise it throws
 * a NullPointerException naming the first absent id. The root is expected to be a FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CustomerFeedbackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final Spinner categorySpinner;

  @NonNull
  public final TextView categoryTitle;

  /**
   * Typed as ValidatorTextInputLayout, so the view with this id must be that class or a subclass,
   * or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ValidatorTextInputLayout edFeedbackEmail;

  @NonNull
  public final AppCompatEditText feedback;

  /**
   * Private; only bind calls it, after each view has been checked for null.
   */
  private CustomerFeedbackBinding(@NonNull FrameLayout rootView, @NonNull TableLayout tableLayout,
      @NonNull TextView textView, @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull Spinner categorySpinner, @NonNull TextView categoryTitle,
      @NonNull ValidatorTextInputLayout edFeedbackEmail, @NonNull AppCompatEditText feedback) {
    this.root = rootView;
    this.tableLayout = tableLayout;
    this.textView = textView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.categorySpinner = categorySpinner;
    this.categoryTitle = categoryTitle;
    this.edFeedbackEmail = edFeedbackEmail;
    this.feedback = feedback;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Only the three-argument form exists here, so callers always pass a parent, possibly null;
   * attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned root is the layout's own FrameLayout; attaching happens
    // separately just below.
    View root = inflater.inflate(R.layout.fragment_app_customer_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerFeedbackBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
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

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.category_spinner;
      Spinner categorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (categorySpinner == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      // Lookups follow the same order as the constructor's parameters; if both edFeedbackEmail and
      // feedback are absent, only edFeedbackEmail is reported.
      id = R.id.edFeedbackEmail;
      ValidatorTextInputLayout edFeedbackEmail = ViewBindings.findChildViewById(rootView, id);
      if (edFeedbackEmail == null) {
        break missingId;
      }

      id = R.id.feedback;
      AppCompatEditText feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all eight lookups succeed.
      return new CustomerFeedbackBinding((FrameLayout) rootView, tableLayout, textView,
          buttonCancel, buttonOk, categorySpinner, categoryTitle, edFeedbackEmail, feedback);
    }
    // id names the view whose lookup failed, since each step sets it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
