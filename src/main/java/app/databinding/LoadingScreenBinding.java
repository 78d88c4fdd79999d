/*
 * Gives typed access to a ConstraintLayout screen holding a background ImageView, two CardViews, a
 * retry Button and three included layouts, bound as BrandLogoBinding, LoadingTextBinding and
 * ProgressSpinnerBinding. There is only bind, which walks the seven children in field order. It
 * builds each nested binding as soon as its view is found and throws on the first missing id.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class LoadingScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding; its inner views are reached as appLogo's own fields.
   */
  @NonNull
  public final BrandLogoBinding appLogo;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final CardView loadingscreenCard;

  @NonNull
  public final CardView logoCard;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final LoadingTextBinding progressErrorText;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  private LoadingScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull BrandLogoBinding appLogo, @NonNull ImageView backgroundImage,
      @NonNull CardView loadingscreenCard, @NonNull CardView logoCard,
      @NonNull Button noNetworkRetryButton, @NonNull LoadingTextBinding progressErrorText,
      @NonNull ProgressSpinnerBinding progressSpinner) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.backgroundImage = backgroundImage;
    this.loadingscreenCard = loadingscreenCard;
    this.logoCard = logoCard;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressErrorText = progressErrorText;
    this.progressSpinner = progressSpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingScreenBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.appLogo;
      // Included layouts are fetched as a plain View and then handed to the nested bind, which
      // reads their inner views.
      View appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }
      BrandLogoBinding binding_appLogo = BrandLogoBinding.bind(appLogo);

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.loadingscreenCard;
      CardView loadingscreenCard = ViewBindings.findChildViewById(rootView, id);
      if (loadingscreenCard == null) {
        break missingId;
      }

      id = R.id.logoCard;
      CardView logoCard = ViewBindings.findChildViewById(rootView, id);
      if (logoCard == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      // The id is progress_error_textview, while the field is progressErrorText and its type is a
      // LoadingTextBinding whose root is a LinearLayout.
      id = R.id.progress_error_textview;
      View progressErrorText = ViewBindings.findChildViewById(rootView, id);
      if (progressErrorText == null) {
        break missingId;
      }
      LoadingTextBinding binding_progressErrorText = LoadingTextBinding.bind(progressErrorText);

      // Found by progress_spinner, which is spelled differently from the field name
      // progressSpinner.
      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      // All three nested bindings are built before this point, so the root cast to
      // ConstraintLayout is the last thing that can fail.
      return new LoadingScreenBinding((ConstraintLayout) rootView, binding_appLogo, backgroundImage,
          loadingscreenCard, logoCard, noNetworkRetryButton, binding_progressErrorText,
          binding_progressSpinner);
    }
    // If the retry button is missing, for instance, the message ends with the full resource name
    // of noNetworkRetryButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
