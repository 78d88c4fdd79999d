/*
 * Builds the settings screen: buttons open the user-change, feedback, PIN, email, about and terms
 * screens, and a spinner changes the app language. Most actions first call ensureLoggedIn. When
 * hasNetworkAccess is false, it shows an error toast and schedules a pingStandby logout 500 ms
 * later, and logoutScheduled keeps only one logout pending. A new language choice is confirmed in
 * a dialog, then saved to the consumer session behind a progress dialog guarded by loading, and
 * then the app restarts at AppStartActivity. The spinner is filled only while both resumed and
 * attached hold; the lifecycle and visibility callbacks maintain these flags.
 */
package app.webshop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import app.callback.ProcessListener;
import app.prefs.ResultCallback;
import app.model.Checkout;
import app.model.Response2;
import app.http4.ResponseCache;
import app.crypto.JsonHelper;
import app.databinding.VirtualUserSettingsBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.barcode3.ErrorHandler;
import app.barcode3.ToastMessage;
import app.MilaFen;
import app.init.AppInitializer;
import config.FeatureFlags;

import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsFragment extends BaseFragment {

    private VirtualUserSettingsBinding binding;
    private DialogFragment progressDialog;
    /**
     * Set while a language save is in flight; changeLanguage drops further calls until
     * onLanguageSaved clears it.
     */
    private boolean loading = false;
    /**
     * True after onResume or a visible onVisibilityChanged; set false by onStop or a hidden one.
     * populateLanguageSpinner does nothing while it is false.
     */
    private boolean resumed = false;
    private boolean attached = false;
    /**
     * Filled in onCreateView from the web page error string and shown by ensureLoggedIn.
     */
    private String errorText = "";
    /**
     * Keeps at most one delayed logout pending; both hooks of the logout callback clear it again.
     */
    private boolean logoutScheduled = false;
    /**
     * Registered during construction, because the Activity Result API requires registration before
     * the fragment is created; the result of ChangePinActivity arrives in onPinChanged.
     */
    ActivityResultLauncher pinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onPinChanged((ActivityResult) result));

    /**
     * Returns true when network access is reported; otherwise it shows errorText and starts a
     * logout, and callers simply return.
     */
    private boolean ensureLoggedIn() {
        if (MilaFen.getInstance().hasNetworkAccess()) {
            return true;
        }
        ToastMessage.getInstance().show(getActivity(), errorText, -1, 0);
        scheduleLogout();
        return false;
    }

    /**
     * The email label and text start hidden and are shown only when the session holds a non-empty
     * "email" setting.
     */
    private void showUserEmail() {
        String email = MilaFen.getInstance().getConsumerSession().getSetting("email");
        if (email != null && !email.isEmpty()) {
            binding.settingsVirtualUserOtherOptions.userEmailText.setText(email);
            binding.settingsVirtualUserOtherOptions.emailLabel.setVisibility(View.VISIBLE);
            binding.settingsVirtualUserOtherOptions.userEmailText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK from the PIN screen shows the confirmation snackbar; any other result shows
     * nothing.
     */
    private void onPinChanged(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showPinChangedMessage();
        }
    }

    private void onSwitchUserClick(View view) {
        restartForUserChange();
    }

    private void onFeedbackClick(View view) {
        openFeedback();
    }

    private void onChangePinClick(View view) {
        openChangePin();
    }

    private void onVirtualEmailClick(View view) {
        openVirtualEmailSettings();
    }

    private void onAboutClick(View view) {
        openAbout();
    }

    private void onTermsClick(View view) {
        openTerms();
    }

    /**
     * Runs from the delayed post in scheduleLogout. The callback it passes clears logoutScheduled,
     * so a later scheduleLogout can post again.
     */
    private void performLogout() {
        MilaFen.getInstance().pingStandby(createLogoutCallback());
    }

    /**
     * Clears loading and the progress dialog in both outcomes. An accepted response has its JSON
     * stored in the consumer session and is passed on to the caller's callback; any other response
     * goes to ErrorHandler. The method returns false in both cases.
     */
    private boolean onLanguageSaved(ResultCallback callback, Response2 response) {
        loading = false;
        dismissDialog();
        if (response.isAccepted()) {
            JSONObject json = response.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(json);
            callback.onResponse(response);
        } else {
            ErrorHandler.handleError(getParentFragmentManager(), getActivity(), response);
        }
        return false;
    }

    /**
     * which is the button that closed the dialog, and -1 is DialogInterface.BUTTON_POSITIVE. Any
     * other button moves the spinner back to the current language, undoing the user's pick.
     */
    private void onLanguageConfirmed(String language, ArrayList languages, String currentLanguage,
            DialogInterface dialog, int which) {
        if (which == -1) {
            changeLanguage(response -> restartWithVirtualLogin(language, response), language);
        } else {
            int index = languages.indexOf(currentLanguage);
            if (index >= 0 && index < languages.size()) {
                binding.settingsVirtualUserOptions.settingsLanguageSpinner.setSelection(index);
            }
        }
    }

    /**
     * Applies the language locally, then starts AppStartActivity with virtualAutoLogin set.
     * NEW_TASK with CLEAR_TASK removes every existing activity of the task, so all screens are
     * rebuilt in the new language.
     */
    private boolean restartWithVirtualLogin(String language, Response2 response) {
        AppInitializer.setAppLanguage(getActivity(), language);
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("virtualAutoLogin", true);
        startActivity(intent);
        return true;
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void restartForUserChange() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.putExtra("changeUser", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Both hooks clear logoutScheduled, so the flag is released whichever way the standby ping
     * ends; shouldProcess also returns true.
     */
    private ProcessListener createLogoutCallback() {
        return new ProcessListener() {
            @Override
            public boolean shouldProcess(Response2 response) {
                logoutScheduled = false;
                return true;
            }

            @Override
            public void onComplete() {
                logoutScheduled = false;
            }
        };
    }

    /**
     * Both flags are needed, because a visibility change can arrive while the fragment is
     * detached, and requireActivity in the spinner setup throws IllegalStateException then.
     */
    private void tryLoadLanguages() {
        if (resumed && attached) {
            populateLanguageSpinner();
        }
    }

    /**
     * A second call while a save is pending is dropped, not queued. The progress dialog is shown
     * before the request, so onLanguageSaved has one to dismiss.
     */
    private void changeLanguage(ResultCallback callback, String language) {
        if (loading) {
            return;
        }
        showProgressDialog();
        loading = true;
        MilaFen.getInstance().getConsumerSession().setConsumerValue("consumer_str_language", language,
                response -> onLanguageSaved(callback, response));
    }

    /**
     * Spinner selection also fires when the adapter is set or setSelection runs. The
     * unchanged-language check below stops those events from opening the confirm dialog, but
     * ensureLoggedIn still runs for them.
     */
    private void onLanguageSelected(int position) {
        if (!ensureLoggedIn()) {
            return;
        }
        ArrayList languages = MilaFen.getInstance().getSupportedLanguages();
        if (languages != null && position >= 0 && position < languages.size()) {
            String language = (String) languages.get(position);
            String currentLanguage = MilaFen.getInstance().getConsumerSession().getConsumerLanguage();
            // Example: with supported [fi, sv, en] and current "sv", picking index 1 ends here,
            // while index 2 ("en") goes on to the confirm dialog. An empty stored language also
            // ends here; indexOf then gives -1 and the selection is left as it is.
            if (currentLanguage.isEmpty() || currentLanguage.equals(language)) {
                int index = languages.indexOf(currentLanguage);
                if (index >= 0 && index < languages.size()) {
                    binding.settingsVirtualUserOptions.settingsLanguageSpinner.setSelection(index);
                }
                return;
            }

            MessageDialog.showWithListener(requireActivity().getSupportFragmentManager(), R.string.app_name,
                    R.string.change_reboot_txt,
                    (dialog, which) -> onLanguageConfirmed(language, languages, currentLanguage, dialog, which));
        }
    }

    /**
     * Called from the activity result callback; the snackbar with a close action appears only
     * while the fragment still has an activity.
     */
    private void showPinChangedMessage() {
        String message = getString(R.string.change_pin_dlg_accept_message);
        String closeText = getString(R.string.dialog_close);
        if (getActivity() != null) {
            Snackbar snackbar = Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT);
            snackbar.setAction(closeText, view -> dismissSnackbar(snackbar, view));
            snackbar.show();
        }
    }

    /**
     * Lists each supported language code in its own language through
     * Locale.getDisplayLanguage(locale); for example, "fi" shows as "suomi" and "sv" as "svenska".
     */
    private void populateLanguageSpinner() {
        if (!resumed) {
            return;
        }
        ArrayList languages = MilaFen.getInstance().getSupportedLanguages();
        if (binding.settingsVirtualUserOptions.settingsLanguageSpinner != null) {
            ArrayList languageNames = new ArrayList();
            for (String language : (ArrayList<String>) languages) {
                Locale locale = new Locale(language);
                languageNames.add(locale.getDisplayLanguage(locale));
            }
            ArrayAdapter adapter = new ArrayAdapter(requireActivity(), R.layout.spinner_layout_item, languageNames);
            binding.settingsVirtualUserOptions.settingsLanguageSpinner.setAdapter(adapter);
        }
        // With a single language, the spinner is set to it and disabled, since there is nothing to
        // choose.
        if (languages.size() <= 1) {
            binding.settingsVirtualUserOptions.settingsLanguageSpinner.setSelection(0);
            binding.settingsVirtualUserOptions.settingsLanguageSpinner.setEnabled(false);
        }
        // Selects the stored consumer language. A code that is not in the list gives -1 and leaves
        // the current selection unchanged.
        int index = languages.indexOf(MilaFen.getInstance().getConsumerSession().getConsumerLanguage());
        if (index >= 0 && index < languages.size()) {
            binding.settingsVirtualUserOptions.settingsLanguageSpinner.setSelection(index);
        }
        // The email row is read from the session again each time the spinner is filled.
        showUserEmail();
    }

    /**
     * The field is nulled after dismissing, so a second call does nothing and showProgressDialog
     * creates a new dialog next time.
     */
    public void dismissDialog() {
        DialogFragment dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        progressDialog = null;
    }

    public void openVirtualEmailSettings() {
        if (!ensureLoggedIn()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SettingsAddVirtuEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openChangePin() {
        if (!ensureLoggedIn()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(requireActivity(), ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pinLauncher.launch(intent);
    }

    /**
     * Defaults to CustomerFeedbackActivity. When the cached shop info has a link for the current
     * language with both "url" and "description", the result depends on hasSingleUrl. If it is
     * false, CustomerMultiFeedbackActivity opens with ext_url and ext_description. If it is true,
     * the default screen opens with ext_url only. Any exception here is swallowed, and no screen
     * opens.
     */
    public void openFeedback() {
        if (!ensureLoggedIn()) {
            return;
        }
        Intent intent;
        try {
            intent = new Intent(getContext(), CustomerFeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Checkout shopInfo = ResponseCache.getCachedShopInfo();
            String language = MilaFen.getInstance().getCurrentLanguage();
            boolean usesSingleUrl = JsonHelper.hasSingleUrl(shopInfo);
            HashMap link = JsonHelper.getLinkForLanguage(shopInfo, language);
            if (link != null && link.containsKey("url") && link.containsKey("description")) {
                if (!usesSingleUrl) {
                    intent = new Intent(getContext(), CustomerMultiFeedbackActivity.class);
                    intent.putExtra("ext_url", (String) link.get("url"));
                    intent.putExtra("ext_description", (String) link.get("description"));
                } else {
                    intent.putExtra("ext_url", (String) link.get("url"));
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    public void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openTerms() {
        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * A call made while a logout is already pending returns at once; the logout itself runs 500 ms
     * later on the main thread.
     */
    public void scheduleLogout() {
        if (logoutScheduled) {
            return;
        }
        logoutScheduled = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> performLogout(), 500L);
    }

    /**
     * An existing dialog is reused, so repeated calls show only one.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getChildFragmentManager());
        }
    }

    /**
     * A hidden screen sets resumed to false, so the spinner is not filled again until it becomes
     * visible.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        resumed = isVisible;
        tryLoadLanguages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // uiMode & 0x30 keeps the system night bits: 32 means night and 16 means day. A stored
        // theme mode of 2 or 3 is rewritten to 1, and the AppCompat default night mode is set to
        // match the current system state (2 for night, 1 for day). This runs before
        // super.onCreate.
        int dayNight = MilaFen.getInstance().getContext().getResources().getConfiguration().uiMode & 0x30;
        if (MilaFen.getInstance().getConsumerSession().hasThemeMode()) {
            if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
                MilaFen.getInstance().getConsumerSession().setThemeMode(1);
                if (dayNight == 32) {
                    AppCompatDelegate.setDefaultNightMode(2);
                } else if (dayNight == 16) {
                    AppCompatDelegate.setDefaultNightMode(1);
                }
            }
            if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
                MilaFen.getInstance().getConsumerSession().setThemeMode(1);
                if (dayNight == 32) {
                    AppCompatDelegate.setDefaultNightMode(2);
                } else if (dayNight == 16) {
                    AppCompatDelegate.setDefaultNightMode(1);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // errorText is read here for ensureLoggedIn. An empty registered_user_features_message
        // string hides the registered features section, and the logo shows only when the
        // SHOW_MILAFEN_LOGO_IN_SETTINGS flag is enabled.
        errorText = requireActivity().getResources().getString(R.string.web_page_error);
        binding = VirtualUserSettingsBinding.inflate(inflater, container, false);
        CoordinatorLayout root = binding.getRoot();
        if (!FeatureFlags.getInstance().isEnabled("SHOW_MILAFEN_LOGO_IN_SETTINGS")) {
            binding.viewLogo.setVisibility(View.GONE);
        }
        if (requireActivity().getResources().getString(R.string.registered_user_features_message).isEmpty()) {
            binding.registeredFeatures.setVisibility(View.GONE);
        } else {
            binding.registeredFeatures.setVisibility(View.VISIBLE);
        }
        binding.settingsVirtualUserOptions.settingsChangeUser.setOnClickListener(view -> onSwitchUserClick(view));
        // The email views start hidden, and showUserEmail reveals them when the session has an
        // email.
        binding.settingsVirtualUserOtherOptions.userEmailText.setVisibility(View.GONE);
        binding.settingsVirtualUserOtherOptions.emailLabel.setVisibility(View.GONE);
        binding.settingsVirtualUserOptions.settingsLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                onLanguageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        binding.settingsVirtualUserOtherOptions.feedbackButton.setOnClickListener(view -> onFeedbackClick(view));
        binding.settingsVirtualUserOptions.settingsChangePinButton.setOnClickListener(view -> onChangePinClick(view));
        binding.settingsVirtualUserOptions.settingsAddEmail.setOnClickListener(view -> onVirtualEmailClick(view));
        binding.settingsVirtualUserOtherOptions.aboutButton.setOnClickListener(view -> onAboutClick(view));
        binding.settingsVirtualUserOtherOptions.termsButton.setOnClickListener(view -> onTermsClick(view));
        return root;
    }

    @Override
    public void onDestroy() {
        // Only drops the reference; onPause has already dismissed any open dialog.
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // attached becomes false after super.onDetach, so tryLoadLanguages stops filling the
        // spinner.
        attached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the progress dialog when the screen leaves the foreground. A language save that
        // is still pending later calls dismissDialog and finds nothing to dismiss.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network access is checked on every resume, so returning to this screen without access
        // starts a logout before any button is pressed.
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            scheduleLogout();
        }
        // resumed must be set before populateLanguageSpinner, which returns immediately while it
        // is false.
        resumed = true;
        populateLanguageSpinner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so the spinner can still be filled while the
        // screen is paused but visible.
        resumed = false;
    }
}
