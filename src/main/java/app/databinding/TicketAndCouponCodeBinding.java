/*
 * Binds the activity_ticket_and_coupon_code layout: a FrameLayout root with two LinearLayout card
 * buttons, one for a coupon code and one for a ticket code. The inflate overloads build the tree
 * and pass its root to bind. bind finds both buttons and throws NullPointerException naming the
 * first id it cannot find. Otherwise it casts the root to FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class TicketAndCouponCodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout useCouponCodeCardButton;

  @NonNull
  public final LinearLayout useTicketCodeCardButton;

  private TicketAndCouponCodeBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout useCouponCodeCardButton,
      @NonNull LinearLayout useTicketCodeCardButton) {
    this.rootView = rootView;
    this.useCouponCodeCardButton = useCouponCodeCardButton;
    this.useTicketCodeCardButton = useTicketCodeCardButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketAndCouponCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the view is neither attached nor given a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketAndCouponCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; it is added below only on request.
    // A true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_ticket_and_coupon_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketAndCouponCodeBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    // Coupon is checked first, so if both buttons are absent the message names
    // use_coupon_code_card_button.
    missingId: {
      id = R.id.use_coupon_code_card_button;
      LinearLayout useCouponCodeCardButton = ViewBindings.findChildViewById(rootView, id);
      if (useCouponCodeCardButton == null) {
        break missingId;
      }

      id = R.id.use_ticket_code_card_button;
      LinearLayout useTicketCodeCardButton = ViewBindings.findChildViewById(rootView, id);
      if (useTicketCodeCardButton == null) {
        break missingId;
      }

      // Cast only after both lookups pass; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new TicketAndCouponCodeBinding((FrameLayout) rootView, useCouponCodeCardButton,
          useTicketCodeCardButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
