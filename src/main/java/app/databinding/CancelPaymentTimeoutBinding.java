/*
 * Gives typed access to the views of the fragment_cancel_payment_timeout layout. inflate creates
 * the view tree, attaching it only when asked, and bind then checks eight required descendants in
 * order and builds the instance from them. The logo is not kept as a view but wrapped in its own
 * LogoBinding, so its inner views are reached through that object. A missing view makes bind
 * throw, so no instance exists with a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class CancelPaymentTimeoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CardView cancelCard;

  /**
   * Nested binding created by LogoBinding.bind from the view with id logo, not the raw view.
   */
  @NonNull
  public final LogoBinding logo;

  @NonNull
  public final CardView paymentLogo;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView timeouttext;

  @NonNull
  public final TextView timeouttitle;

  private CancelPaymentTimeoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull Button cancelButton,
      @NonNull CardView cancelCard, @NonNull LogoBinding logo, @NonNull CardView paymentLogo,
      @NonNull TextView progressText, @NonNull TextView timeouttext, @NonNull TextView timeouttitle) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.cancelButton = cancelButton;
    this.cancelCard = cancelCard;
    this.logo = logo;
    this.paymentLogo = paymentLogo;
    this.progressText = progressText;
    this.timeouttext = timeouttext;
    this.timeouttitle = timeouttitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelPaymentTimeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that the parent only supplies layout parameters.
    // Attaching is done below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_cancel_payment_timeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancelPaymentTimeoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_card;
      CardView cancelCard = ViewBindings.findChildViewById(rootView, id);
      if (cancelCard == null) {
        break missingId;
      }

      id = R.id.logo;
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      // Runs only after the logo view was found, so LogoBinding.bind is never handed null. An
      // exception thrown inside it leaves this method directly rather than through the missing-id
      // path below.
      LogoBinding binding_logo = LogoBinding.bind(logo);

      id = R.id.payment_logo;
      CardView paymentLogo = ViewBindings.findChildViewById(rootView, id);
      if (paymentLogo == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.timeouttext;
      TextView timeouttext = ViewBindings.findChildViewById(rootView, id);
      if (timeouttext == null) {
        break missingId;
      }

      id = R.id.timeouttitle;
      TextView timeouttitle = ViewBindings.findChildViewById(rootView, id);
      if (timeouttitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout; otherwise ClassCastException is
      // thrown here, after all lookups have succeeded.
      return new CancelPaymentTimeoutBinding((RelativeLayout) rootView, backgroundImage,
          cancelButton, cancelCard, binding_logo, paymentLogo, progressText, timeouttext,
          timeouttitle);
    }
    // id holds the lookup that broke out of the block. If cancel_card is missing, the message
    // names cancel_card even when later views such as timeouttitle are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
