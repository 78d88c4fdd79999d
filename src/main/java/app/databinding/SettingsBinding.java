/*
 * Holds typed references into a settings view tree rooted at a LinearLayout: two TextViews for a
 * consumer number and its heading, and three LinearLayout rows for app info, feedback and terms of
 * use. Only bind is offered, so callers must already have the root view inflated. bind looks up
 * the five children in a fixed order and either returns a binding holding all of them or throws a
 * NullPointerException naming the first one absent.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class SettingsBinding implements ViewBinding {
    public final TextView consumerNumber;
    public final TextView consumerNumberHeading;
    private final LinearLayout root;
    public final LinearLayout settingsAppInfoButton;
    public final LinearLayout settingsFeedbackButton;
    public final LinearLayout settingsTermsOfUseButton;

    private SettingsBinding(LinearLayout root, TextView consumerNumber, TextView consumerNumberHeading, LinearLayout settingsAppInfoButton, LinearLayout settingsFeedbackButton, LinearLayout settingsTermsOfUseButton) {
        this.root = root;
        this.consumerNumber = consumerNumber;
        this.consumerNumberHeading = consumerNumberHeading;
        this.settingsAppInfoButton = settingsAppInfoButton;
        this.settingsFeedbackButton = settingsFeedbackButton;
        this.settingsTermsOfUseButton = settingsTermsOfUseButton;
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }

    public static SettingsBinding bind(View rootView) {
        // Each nested check proceeds only when the previous lookup succeeded, and id is set just
        // before each lookup so the final message names the missing resource. Example: if
        // consumer_number and consumer_number_heading are found but settings_app_info_button is
        // not, id stays at settings_app_info_button and that name goes into the message.
        int id;

        id = R.id.consumer_number;
        TextView consumerNumber = (TextView) ViewBindings.findChildViewById(rootView, R.id.consumer_number);
        if (consumerNumber != null) {
            id = R.id.consumer_number_heading;
            TextView consumerNumberHeading = (TextView) ViewBindings.findChildViewById(rootView, R.id.consumer_number_heading);
            if (consumerNumberHeading != null) {
                id = R.id.settings_app_info_button;
                LinearLayout settingsAppInfoButton = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.settings_app_info_button);
                if (settingsAppInfoButton != null) {
                    id = R.id.settings_feedback_button;
                    LinearLayout settingsFeedbackButton = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.settings_feedback_button);
                    if (settingsFeedbackButton != null) {
                        id = R.id.settings_terms_of_use_button;
                        LinearLayout settingsTermsOfUseButton = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.settings_terms_of_use_button);
                        if (settingsTermsOfUseButton != null) {
                            // rootView is cast to LinearLayout; a root of another view type throws
                            // ClassCastException here rather than the NullPointerException below.
                            return new SettingsBinding((LinearLayout) rootView, consumerNumber, consumerNumberHeading, settingsAppInfoButton, settingsFeedbackButton, settingsTermsOfUseButton);
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the integer ID into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
