/*
 * Holds typed references to the views of the activity_code_share layout, whose root is a
 * FrameLayout. inflate creates the view tree and hands it to bind. bind looks up eleven child
 * views by id in a fixed order and wraps the progress_bar view in a CouponProgressBinding. The
 * references are public final fields set once in the constructor. bind stops at the first lookup
 * that finds nothing and throws.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.paikkuri.R;

public final class CodeShareBinding implements ViewBinding {
  /**
   * The FrameLayout passed to bind; getRoot returns this same object.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayout tableLayout;

  @NonNull
  public final TextView codeFailedTextview;

  @NonNull
  public final TextView codeSuccessTextview;

  @NonNull
  public final LinearLayout copyCode;

  @NonNull
  public final ValidatorTextInputLayout couponTextlayout;

  @NonNull
  public final EditText couponTextlayoutEdittext;

  /**
   * A nested binding rather than a view; its root is the view found under progress_bar.
   */
  @NonNull
  public final CouponProgressBinding progressBar;

  @NonNull
  public final Button submitCodeButton;

  @NonNull
  public final TextView textShareCode;

  @NonNull
  public final LinearLayout texts;

  @NonNull
  public final TextView waitForLoading;

  private CodeShareBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout tableLayout,
      @NonNull TextView codeFailedTextview, @NonNull TextView codeSuccessTextview,
      @NonNull LinearLayout copyCode, @NonNull ValidatorTextInputLayout couponTextlayout,
      @NonNull EditText couponTextlayoutEdittext, @NonNull CouponProgressBinding progressBar,
      @NonNull Button submitCodeButton, @NonNull TextView textShareCode,
      @NonNull LinearLayout texts, @NonNull TextView waitForLoading) {
    this.root = rootView;
    this.tableLayout = tableLayout;
    this.codeFailedTextview = codeFailedTextview;
    this.codeSuccessTextview = codeSuccessTextview;
    this.copyCode = copyCode;
    this.couponTextlayout = couponTextlayout;
    this.couponTextlayoutEdittext = couponTextlayoutEdittext;
    this.progressBar = progressBar;
    this.submitCodeButton = submitCodeButton;
    this.textShareCode = textShareCode;
    this.texts = texts;
    this.waitForLoading = waitForLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CodeShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not turned into layout
    // params by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CodeShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so inflate returns the layout's own
    // FrameLayout rather than the parent, which is what bind needs. A given parent still supplies
    // layout params, and the view is then added by hand.
    View root = inflater.inflate(R.layout.activity_code_share, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CodeShareBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it holds the id of the view that was missing.
    int id;
    missingId: {
      // The field tableLayout is bound from the id TableLayout, with the spelling used in the
      // layout.
      id = R.id.TableLayout;
      LinearLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.code_failed_textview;
      TextView codeFailedTextview = ViewBindings.findChildViewById(rootView, id);
      if (codeFailedTextview == null) {
        break missingId;
      }

      id = R.id.code_success_textview;
      TextView codeSuccessTextview = ViewBindings.findChildViewById(rootView, id);
      if (codeSuccessTextview == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCode = ViewBindings.findChildViewById(rootView, id);
      if (copyCode == null) {
        break missingId;
      }

      id = R.id.coupon_textlayout;
      ValidatorTextInputLayout couponTextlayout = ViewBindings.findChildViewById(rootView, id);
      if (couponTextlayout == null) {
        break missingId;
      }

      id = R.id.coupon_textlayout_edittext;
      EditText couponTextlayoutEdittext = ViewBindings.findChildViewById(rootView, id);
      if (couponTextlayoutEdittext == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // Found as a plain View because it is the root of an included layout; the nested bind runs
      // only after this null check passes.
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // Anything CouponProgressBinding.bind throws passes straight out of this bind, before the
      // remaining lookups run.
      CouponProgressBinding binding_progressBar = CouponProgressBinding.bind(progressBar);

      id = R.id.submit_code_button;
      Button submitCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (submitCodeButton == null) {
        break missingId;
      }

      id = R.id.text_share_code;
      TextView textShareCode = ViewBindings.findChildViewById(rootView, id);
      if (textShareCode == null) {
        break missingId;
      }

      id = R.id.texts;
      LinearLayout texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
        break missingId;
      }

      id = R.id.wait_for_loading;
      TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
      if (waitForLoading == null) {
        break missingId;
      }

      return new CodeShareBinding((FrameLayout) rootView, tableLayout, codeFailedTextview,
          codeSuccessTextview, copyCode, couponTextlayout, couponTextlayoutEdittext,
          binding_progressBar, submitCodeButton, textShareCode, texts, waitForLoading);
    }
    // Reached only through a break. If copyCode was the first view not found, getResourceName
    // returns a name ending in :id/copyCode, and the NullPointerException carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
