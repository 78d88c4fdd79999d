/*
 * Binds an already-inflated settings screen with a LinearLayout root to seven required child
 * views: two TextViews and five LinearLayout rows. It is built only through bind, which takes a
 * view the caller inflated. bind looks up each child by id in field order and either returns a
 * binding holding all of them or throws naming the first id it could not find. Nothing is inflated
 * or attached here, and the binding holds no state beyond the final view references.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ConsumerSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The number and its heading are separate lookups; either one missing fails the whole bind.
   */
  @NonNull
  public final TextView consumerNumber;

  @NonNull
  public final TextView consumerNumberHeading;

  /**
   * These rows are typed as the LinearLayout their ids resolve to; a view of another class under
   * the same id fails at the generic assignment in bind with ClassCastException rather than
   * breaking out.
   */
  @NonNull
  public final LinearLayout settingsAppInfoButton;

  @NonNull
  public final LinearLayout settingsChangersButton;

  @NonNull
  public final LinearLayout settingsFeedbackButton;

  @NonNull
  public final LinearLayout settingsTermsOfUseButton;

  @NonNull
  public final LinearLayout virtualUserConsumerNumber;

  private ConsumerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView consumerNumber, @NonNull TextView consumerNumberHeading,
      @NonNull LinearLayout settingsAppInfoButton, @NonNull LinearLayout settingsChangersButton,
      @NonNull LinearLayout settingsFeedbackButton, @NonNull LinearLayout settingsTermsOfUseButton,
      @NonNull LinearLayout virtualUserConsumerNumber) {
    this.rootView = rootView;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.settingsAppInfoButton = settingsAppInfoButton;
    this.settingsChangersButton = settingsChangersButton;
    this.settingsFeedbackButton = settingsFeedbackButton;
    this.settingsTermsOfUseButton = settingsTermsOfUseButton;
    this.virtualUserConsumerNumber = virtualUserConsumerNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsumerSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Setting id after the lookup instead would make the message name the previous view. Worked
      // case: with seven lookups, a missing settings_feedback_button means four views were found
      // and are dropped before the throw.
      id = R.id.consumer_number;
      TextView consumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      TextView consumerNumberHeading = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.settings_app_info_button;
      LinearLayout settingsAppInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppInfoButton == null) {
        break missingId;
      }

      id = R.id.settings_changers_button;
      LinearLayout settingsChangersButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangersButton == null) {
        break missingId;
      }

      id = R.id.settings_feedback_button;
      LinearLayout settingsFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsFeedbackButton == null) {
        break missingId;
      }

      id = R.id.settings_terms_of_use_button;
      LinearLayout settingsTermsOfUseButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsTermsOfUseButton == null) {
        break missingId;
      }

      id = R.id.virtual_user_consumer_number;
      LinearLayout virtualUserConsumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (virtualUserConsumerNumber == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root must itself be a LinearLayout or
      // the cast throws.
      return new ConsumerSettingsBinding((LinearLayout) rootView, consumerNumber,
          consumerNumberHeading, settingsAppInfoButton, settingsChangersButton,
          settingsFeedbackButton, settingsTermsOfUseButton, virtualUserConsumerNumber);
    }
    // This String and the block label share a name without clashing, since Java keeps labels in a
    // separate namespace; getResourceName turns the int id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
