/*
 * Binds an existing view tree that has a LinearLayout root. bind is the only factory here, so the
 * tree must be inflated elsewhere and passed in. It looks up six children by id in a fixed order
 * and stops at the first missing one with a NullPointerException that names it. Otherwise it
 * builds the binding, with every reference held in a final field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class PaymentMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final TextView paymentMethodDescription;

  @NonNull
  public final ImageView paymentMethodIcon;

  @NonNull
  public final TextView paymentMethodTitle;

  @NonNull
  public final ImageView paymentSelectorChevron;

  @NonNull
  public final LinearLayout paymentView;

  /**
   * Same object as rootView. bind casts the root once for each field and passes both, so anything
   * done to contentLayout also affects what getRoot returns.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private PaymentMethodBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout accountLayout,
      @NonNull TextView paymentMethodDescription, @NonNull ImageView paymentMethodIcon,
      @NonNull TextView paymentMethodTitle, @NonNull ImageView paymentSelectorChevron,
      @NonNull LinearLayout paymentView, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.accountLayout = accountLayout;
    this.paymentMethodDescription = paymentMethodDescription;
    this.paymentMethodIcon = paymentMethodIcon;
    this.paymentMethodTitle = paymentMethodTitle;
    this.paymentSelectorChevron = paymentSelectorChevron;
    this.paymentView = paymentView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one is reported by its id.
    int id;
    // Lookups run accountLayout, description, icon, title, chevron, paymentView. If several are
    // missing, the message names the earliest in this list: with icon and paymentView absent, it
    // reports paymentMethodIcon.
    missingId: {
      id = R.id.accountLayout;
      LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.paymentMethodDescription;
      TextView paymentMethodDescription = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodDescription == null) {
        break missingId;
      }

      id = R.id.paymentMethodIcon;
      ImageView paymentMethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodIcon == null) {
        break missingId;
      }

      id = R.id.paymentMethodTitle;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      id = R.id.paymentSelectorChevron;
      ImageView paymentSelectorChevron = ViewBindings.findChildViewById(rootView, id);
      if (paymentSelectorChevron == null) {
        break missingId;
      }

      id = R.id.paymentView;
      LinearLayout paymentView = ViewBindings.findChildViewById(rootView, id);
      if (paymentView == null) {
        break missingId;
      }

      // These casts run only after every lookup succeeds, so a missing child is reported before a
      // root of the wrong type fails with ClassCastException. Neither cast sets id, because the
      // root needs no lookup.
      LinearLayout rootLayout = (LinearLayout) rootView;
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new PaymentMethodBinding(rootLayout, accountLayout, paymentMethodDescription,
          paymentMethodIcon, paymentMethodTitle, paymentSelectorChevron, paymentView,
          contentLayout);
    }
    // getResourceName gives the full name in package:type/entry form. The message therefore ends
    // with something like <package>:id/paymentView rather than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
