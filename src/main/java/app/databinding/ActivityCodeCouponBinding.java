/*
 * Gives typed access to the views of the activity_code_coupon layout, so callers avoid repeated
 * findViewById calls and casts. Control runs from inflate, which builds the view tree, into bind,
 * which looks up each required child by id and passes all of them to the private constructor. Only
 * bind creates instances, so any binding a caller receives has every field filled. The coupon
 * progress spinner is an included layout and is exposed as its own ProgressSpinnerBinding rather
 * than as a view. If any id is absent, bind throws and no binding exists.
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
import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.milafen.paikkuri.R;

public final class ActivityCodeCouponBinding implements ViewBinding {
  /**
   * The view that bind received, held as the layout's FrameLayout root and returned unchanged by
   * getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout TableLayout;

  @NonNull
  public final LinearLayout copyCode;

  @NonNull
  public final Button couponCodeButton;

  /**
   * Holds the included spinner layout's binding object, not a View; its inner views are reached
   * through that binding.
   */
  @NonNull
  public final ProgressSpinnerBinding couponProgressBar;

  @NonNull
  public final TextView couponFailedTextview;

  @NonNull
  public final TextView couponSuccessTextview;

  @NonNull
  public final ValidatorTextInputLayout couponTextlayout;

  @NonNull
  public final EditText couponTextlayoutEdittext;

  @NonNull
  public final TextView textCouponCode;

  @NonNull
  public final LinearLayout useTicketCodeCardButton;

  @NonNull
  public final TextView waitForLoading;

  /**
   * Private, so bind is the only way in; it stores each argument without checks because bind has
   * already rejected every null lookup.
   */
  private ActivityCodeCouponBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout TableLayout, @NonNull LinearLayout copyCode,
      @NonNull Button couponCodeButton, @NonNull ProgressSpinnerBinding couponProgressBar,
      @NonNull TextView couponFailedTextview, @NonNull TextView couponSuccessTextview,
      @NonNull ValidatorTextInputLayout couponTextlayout,
      @NonNull EditText couponTextlayoutEdittext, @NonNull TextView textCouponCode,
      @NonNull LinearLayout useTicketCodeCardButton, @NonNull TextView waitForLoading) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.copyCode = copyCode;
    this.couponCodeButton = couponCodeButton;
    this.couponProgressBar = couponProgressBar;
    this.couponFailedTextview = couponFailedTextview;
    this.couponSuccessTextview = couponSuccessTextview;
    this.couponTextlayout = couponTextlayout;
    this.couponTextlayoutEdittext = couponTextlayoutEdittext;
    this.textCouponCode = textCouponCode;
    this.useTicketCodeCardButton = useTicketCodeCardButton;
    this.waitForLoading = waitForLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so layout_ attributes on the layout's root element are not
    // turned into layout params; the caller places getRoot into a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the root afterwards. The parent still supplies
    // layout params, and bind receives the layout's own root; inflating with attach true would
    // return the parent instead. When attachToParent is true, parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_code_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeCouponBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its id into id before searching, so a break leaves id holding exactly the
    // id that failed, and the code after the block reports it. Lookups run in field order, so only
    // the first missing id is named.
    missingId: {
      id = R.id.TableLayout;
      // findChildViewById searches the root's children and their descendants but not the root
      // itself, and returns null when nothing matches, which triggers the break.
      LinearLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCode = ViewBindings.findChildViewById(rootView, id);
      if (copyCode == null) {
        break missingId;
      }

      id = R.id.coupon_code_button;
      Button couponCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (couponCodeButton == null) {
        break missingId;
      }

      id = R.id.coupon_progress_bar;
      // The included layout is found as a plain View and then handed to
      // ProgressSpinnerBinding.bind, which checks that layout's own children and can throw its own
      // missing-view exception.
      View couponProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (couponProgressBar == null) {
        break missingId;
      }
      ProgressSpinnerBinding binding_couponProgressBar = ProgressSpinnerBinding.bind(couponProgressBar);

      id = R.id.settings_coupon_failed_textview;
      TextView couponFailedTextview = ViewBindings.findChildViewById(rootView, id);
      if (couponFailedTextview == null) {
        break missingId;
      }

      id = R.id.settings_coupon_success_textview;
      TextView couponSuccessTextview = ViewBindings.findChildViewById(rootView, id);
      if (couponSuccessTextview == null) {
        break missingId;
      }

      id = R.id.settings_coupon_textlayout;
      ValidatorTextInputLayout couponTextlayout = ViewBindings.findChildViewById(rootView, id);
      if (couponTextlayout == null) {
        break missingId;
      }

      id = R.id.settings_coupon_textlayout_edittext;
      EditText couponTextlayoutEdittext = ViewBindings.findChildViewById(rootView, id);
      if (couponTextlayoutEdittext == null) {
        break missingId;
      }

      id = R.id.text_coupon_code;
      TextView textCouponCode = ViewBindings.findChildViewById(rootView, id);
      if (textCouponCode == null) {
        break missingId;
      }

      id = R.id.use_ticket_code_card_button;
      LinearLayout useTicketCodeCardButton = ViewBindings.findChildViewById(rootView, id);
      if (useTicketCodeCardButton == null) {
        break missingId;
      }

      id = R.id.wait_for_loading;
      TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
      if (waitForLoading == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after every lookup has succeeded, so a root of
      // another type raises ClassCastException rather than the missing-id error.
      return new ActivityCodeCouponBinding((FrameLayout) rootView, TableLayout, copyCode,
          couponCodeButton, binding_couponProgressBar, couponFailedTextview, couponSuccessTextview,
          couponTextlayout, couponTextlayoutEdittext, textCouponCode, useTicketCodeCardButton,
          waitForLoading);
    }
    // getResourceName turns the numeric id into its full resource name in package:id/name form, so
    // the message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
