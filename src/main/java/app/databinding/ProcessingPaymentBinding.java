/*
 * Exposes the views of the activity_processing_payment layout, whose root is a RelativeLayout, as
 * typed fields. inflate builds the tree and hands it to bind, which looks up twelve children in a
 * fixed sequence. Three of them, appbar, logo and progress_spinner, are found as plain views and
 * then wrapped by ToolbarBinding, LogoBinding and ProgressSpinnerBinding respectively. Any absent
 * id ends the sequence and raises a NullPointerException naming that id. Otherwise the private
 * constructor receives the root and all twelve results.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import net.milafen.paikkuri.R;

public final class ProcessingPaymentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding, not the raw view; bind builds it from the view with id appbar.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button cancelPayment;

  @NonNull
  public final TextView checkMark;

  @NonNull
  public final LogoBinding logo;

  @NonNull
  public final CardView mainloadingCard;

  /**
   * The field name differs from its id: it is looked up under R.id.payment_logo.
   */
  @NonNull
  public final CardView paymentLogo;

  @NonNull
  public final ImageView processingPaymentBackgroundImage;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final LinearLayout webContainer;

  private ProcessingPaymentBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding appbar, @NonNull ImageView backgroundImage,
      @NonNull Button cancelPayment, @NonNull TextView checkMark, @NonNull LogoBinding logo,
      @NonNull CardView mainloadingCard, @NonNull CardView paymentLogo,
      @NonNull ImageView processingPaymentBackgroundImage, @NonNull RelativeLayout progressLayout,
      @NonNull ProgressSpinnerBinding progressSpinner, @NonNull TextView progressText,
      @NonNull LinearLayout webContainer) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.backgroundImage = backgroundImage;
    this.cancelPayment = cancelPayment;
    this.checkMark = checkMark;
    this.logo = logo;
    this.mainloadingCard = mainloadingCard;
    this.paymentLogo = paymentLogo;
    this.processingPaymentBackgroundImage = processingPaymentBackgroundImage;
    this.progressLayout = progressLayout;
    this.progressSpinner = progressSpinner;
    this.progressText = progressText;
    this.webContainer = webContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the result is the layout root. Attaching is done by
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_processing_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProcessingPaymentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before every lookup, so a break leaves it naming the view that was not
    // found.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The wrap happens right after the null check, so the appbar binding is built before any
      // later id is checked. If a later view is missing, this nested binding is dropped when the
      // exception is thrown.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.backgroundImage;
      ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cancelPayment;
      Button cancelPayment = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelPayment == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      LogoBinding binding_logo = LogoBinding.bind(logo);

      id = R.id.mainloadingCard;
      CardView mainloadingCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (mainloadingCard == null) {
        break missingId;
      }

      // This id and progress_spinner use underscores while their fields are camelCase, so the
      // layout must define payment_logo, not paymentLogo.
      id = R.id.payment_logo;
      CardView paymentLogo = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (paymentLogo == null) {
        break missingId;
      }

      id = R.id.processingPaymentBackgroundImage;
      ImageView processingPaymentBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (processingPaymentBackgroundImage == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.progressText;
      TextView progressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.webContainer;
      LinearLayout webContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after every lookup has succeeded. A root of
      // another type therefore fails with ClassCastException rather than the missing-view
      // exception.
      return new ProcessingPaymentBinding((RelativeLayout) rootView, binding_appbar,
          backgroundImage, cancelPayment, checkMark, binding_logo, mainloadingCard, paymentLogo,
          processingPaymentBackgroundImage, progressLayout, binding_progressSpinner, progressText,
          webContainer);
    }
    // Reached only through a break; getResourceName turns the stored id into its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
