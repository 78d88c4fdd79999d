package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

/**
 * Binds the virtual user options layout, included as settings_virtual_user_other_options.
 */
public final class VirtualUserOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aboutButton;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final LinearLayout feedbackButton;

  @NonNull
  public final LinearLayout termsButton;

  @NonNull
  public final TextView userEmailText;

  private VirtualUserOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aboutButton, @NonNull TextView emailLabel,
      @NonNull LinearLayout feedbackButton, @NonNull LinearLayout termsButton,
      @NonNull TextView userEmailText) {
    this.rootView = rootView;
    this.aboutButton = aboutButton;
    this.emailLabel = emailLabel;
    this.feedbackButton = feedbackButton;
    this.termsButton = termsButton;
    this.userEmailText = userEmailText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * All five views must exist under rootView. The first missing one, in field order, is reported
   * by its resource name.
   */
  @NonNull
  public static VirtualUserOptionsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.about_button;
      LinearLayout aboutButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutButton == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.feedback_button;
      LinearLayout feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.terms_button;
      LinearLayout termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.user_email_text;
      TextView userEmailText = ViewBindings.findChildViewById(rootView, id);
      if (userEmailText == null) {
        break missingId;
      }

      return new VirtualUserOptionsBinding((LinearLayout) rootView, aboutButton, emailLabel,
          feedbackButton, termsButton, userEmailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
