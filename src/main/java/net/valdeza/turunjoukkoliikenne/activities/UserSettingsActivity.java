/*
 * Settings screen: onCreate inflates the view binding, caches the views, hides options by guest
 * (virtual consumer) mode, login type, feature flags and platform version, and wires each button
 * to an open... method. Most open... methods first check network access (handleNotLoggedIn) and
 * account activation (blockIfEmailUnverified) before starting another screen. Theme mode,
 * language, parking end and plate, and accounts are read from and written to the consumer session
 * held by the app singleton, and refreshSettingsUi redraws the screen from that session on every
 * onResume. A language change saves to the server, then shuts down running tasks, then restarts
 * the app at the start screen. The saveInProgress and reloadScheduled flags stop overlapping saves
 * and reloads.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import app.http4.ResponseCache;
import app.callback.ItemFilter;
import app.callback.ProcessListener;
import config.FeatureFlags;
import app.prefs.ResultCallback;
import app.prefs.VirtualConsumerManager;
import app.MilaFen;
import app.databinding.UserSettingsBinding;
import app.dialog.MessageDialog;
import app.dialog.PinDialog;
import app.dialog.ProgressDialogHelper;
import app.crypto.AnalyticsEvents;
import app.crypto.JsonHelper;
import app.init.AppInitializer;
import app.model.Account;
import app.model.Checkout;
import app.model.Response2;
import billing.account.ConsumerExternalIds;
import app.barcode3.CardExpiryChecker;
import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.LanguageUpdater;
import app.barcode3.PaymentTypeResources;
import app.barcode3.ToastMessage;

import net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage.FrontPageActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserSettingsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before any other view field is read, so every other method depends on
     * onCreate having run.
     */
    private UserSettingsBinding binding;
    /**
     * Non-null only while this activity's progress dialog is shown. ensureProgressDialog creates
     * one only when this is null, and dismissProgressDialog resets it, so at most one is open at a
     * time.
     */
    private DialogFragment progressDialog;
    /**
     * Active plate from the last forced consumer query. It is empty when the consumer has none,
     * and then no parking status lookup is made.
     */
    private String plateActive;

    /**
     * Set by changeLanguage and cleared in handleLanguageResponse. While it is true, further
     * language changes are dropped instead of queued.
     */
    private boolean saveInProgress = false;
    /**
     * Kept so that showAccountDialog can dismiss the earlier dialog before it shows a new one.
     */
    private PinDialog accountDialog;
    /**
     * Toast text for the no-network case, loaded from resources in onCreate.
     */
    private String webPageError = "";
    /**
     * True from the moment scheduleDelayedReload posts a refresh until the standby ping reports
     * back. Repeated offline clicks during that window add no more pings.
     */
    private boolean reloadScheduled = false;
    /**
     * These view references are filled from the binding in onCreate and are null before then.
     */
    private ImageView paymentIcon;
    private TextView paymentTitle;
    private TextView paymentSubtitle;
    private TextView bonusText;
    private RelativeLayout creditCardIcon;
    private Spinner languageSpinner;
    private SwitchCompat systemThemeSwitch;
    private ToggleButton lightModeToggle;
    private ToggleButton darkModeToggle;
    private Button nightModeButton;
    private TextView themeLabel;
    private TableLayout manualThemeTable;
    /**
     * Bound to the table that holds the theme save button. It is shown whenever a theme choice is
     * pending.
     */
    private TableLayout systemThemeTable;
    private TableLayout legacyThemeTable;
    private View parkingValidityView;
    private TextView parkingValidityText;
    private RelativeLayout alertBadge;
    private TextView alertCount;
    private ImageView alertIcon;
    /**
     * Launchers are registered as field initializers because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> travelcardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTravelcardResult);
    private final ActivityResultLauncher<Intent> accountsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAccountsResult);
    /**
     * A static method reference, because the ticket result handler only sends an app-wide
     * broadcast and needs no activity instance.
     */
    private final ActivityResultLauncher<Intent> ticketLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), UserSettingsActivity::onTicketResult);
    ActivityResultLauncher<Intent> changePinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onChangePinResult);

    private void onTravelcardClick(View v) {
        openTravelcardList();
    }

    private void onFeedbackClick(View v) {
        openCustomerFeedback();
    }

    private void onChangePinClick(View v) {
        openChangePin();
    }

    private void onAccountClick(View v) {
        showAccountDialog();
    }

    private void onChangePasswordClick(View v) {
        openChangePassword();
    }

    private void onLostPasswordClick(View v) {
        openLostPassword();
    }

    private void onConsumerAccountsClick(View v) {
        openConsumerAccounts();
    }

    private void onAboutClick(View v) {
        openAbout();
    }

    private void onTermsClick(View view) { openTerms(); }

    private void onAddEmailClick(View view) { openAddVirtuEmail(); }

    private void onManageChangersClick(View view) {
        openManageChangers();
    }

    private void onParkAndRideClick(View view) {
        openParkAndRide();
    }

    private void onParkAndRideInfoClick(View view) {
        openParkAndRide();
    }

    private void onUserChangeClick(View v) {
        openUserChange();
    }

    private void onUserInfoClick(View v) {
        openUserInfo();
    }

    private void onTicketCouponClick(View v) {
        openTicketAndCoupon();
    }

    /**
     * Nothing is applied here; the choice takes effect only when the save button is pressed.
     * Turning the switch on stores mode 1 and hides the manual toggles. Turning it off reveals
     * them, and if the stored mode was follow-system it defaults to light (mode 2), so a manual
     * mode is always stored once the switch is off.
     */
    private void onSystemThemeClick(final String lightModeLabel, View v) {
        if (systemThemeSwitch.isChecked()) {
            MilaFen.getInstance().getConsumerSession().setThemeMode(1);
            systemThemeTable.setVisibility(View.VISIBLE);
            manualThemeTable.setVisibility(View.GONE);
        } else if (!systemThemeSwitch.isChecked()) {
            systemThemeTable.setVisibility(View.VISIBLE);
            manualThemeTable.setVisibility(View.VISIBLE);
            if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
                MilaFen.getInstance().getConsumerSession().setThemeMode(2);
                lightModeToggle.setChecked(true);
                darkModeToggle.setChecked(false);
                darkModeToggle.setAlpha(0.5f);
                lightModeToggle.setAlpha(1.0f);
                themeLabel.setText(lightModeLabel);
            }
        }
    }

    /**
     * The callback from createReloadCallback clears reloadScheduled, which allows
     * scheduleDelayedReload to post another refresh.
     */
    private void requestRefresh() {
        MilaFen.getInstance().pingStandby(createReloadCallback());
    }

    /**
     * Clears the save guard and the progress dialog before running the callback, so the callback's
     * task shutdown and restart aren't blocked by a pending save. Any response is merged into the
     * consumer session here.
     */
    private boolean handleLanguageResponse(ResultCallback callback, Response2 response) {
        saveInProgress = false;
        dismissProgressDialog();
        JSONObject json = response.getJson();
        // The server's copy is stored before the callback runs, so the session already holds the
        // updated consumer data when the shutdown and restart begin.
        MilaFen.getInstance().getConsumerSession().saveConsumerJson(json);
        callback.onResponse(response);
        return true;
    }

    /**
     * Stores the language through AppInitializer, then relaunches the start activity. NEW_TASK
     * together with CLEAR_TASK removes this activity and every other activity in the task. A guest
     * is logged in again automatically, while any other user resumes at start stage 3 with
     * transactions reloaded and the languageChange flag set. Always returns true.
     */
    private boolean restartWithLanguage(String appLanguage) {
        AppInitializer.setAppLanguage(this, appLanguage);
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            Intent intent = new Intent(this, AppStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("virtualAutoLogin", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AppStartActivity.class);
            intent.putExtra("appStartActivityNextStage", 3);
            intent.putExtra("reloadTransactions", true);
            intent.putExtra("languageChange", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return true;
    }

    /**
     * The restart runs inside the shutdownTasks callback, so the new start happens only after the
     * running tasks are shut down (no session data is cleared). An exception thrown while starting
     * the shutdown is only logged. The method
     * always returns true.
     */
    private boolean changeLanguageAndRestart(String appLanguage, Response2 response) {
        try {
            MilaFen.getInstance().shutdownTasks(() -> restartWithLanguage(appLanguage));
        } catch (Exception e) {
            Log.e("SettingsFragment", "Exception " + e.getMessage());
        }
        return true;
    }

    /**
     * The positive button saves and restarts. Any other button puts the spinner back on the stored
     * language. Example: with languages [fi, sv, en] and current sv, cancelling a pick of en gives
     * indexOf 1, so sv is selected again. That setSelection fires onLanguageSpinnerSelected with
     * the current language, which returns early, so there is no dialog loop.
     */
    private void onLanguageDialogResult(
            String selectedLanguage,
            ArrayList supportedLanguages,
            String currentLanguage,
            DialogInterface dialogInterface,
            int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            changeLanguage((res) -> changeLanguageAndRestart(selectedLanguage, res), selectedLanguage);
        } else {
            int originalPosition = supportedLanguages.indexOf(currentLanguage);
            // indexOf returns -1 when the stored language is not in the list, and in that case the
            // spinner is left as it is.
            if (originalPosition >= 0 && originalPosition < supportedLanguages.size()) {
                languageSpinner.setSelection(originalPosition);
            }
        }
    }

    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    /**
     * Synchronized and dismisses any earlier instance, so repeated taps leave at most one
     * PinDialog from this activity. dismissAllowingStateLoss also works after the activity state
     * has been saved, where a plain dismiss would throw.
     */
    private synchronized void showAccountDialog() {
        if (blockIfEmailUnverified()) {
            return;
        }

        if (accountDialog != null) accountDialog.dismissAllowingStateLoss();
        accountDialog = new PinDialog(this, true);
        accountDialog.commitDialog(getSupportFragmentManager(), accountDialog);
    }

    /**
     * The network check runs first, so an offline user sees the network toast rather than the
     * verification dialog.
     */
    private void openChangePassword() {
        if (handleNotLoggedIn()) {
            return;
        }
        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(UserSettingsActivity.this, ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The result goes to onChangePinResult, which shows a snackbar on RESULT_OK.
     */
    private synchronized void openChangePin() {
        if (handleNotLoggedIn()) {
            return;
        }

        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(UserSettingsActivity.this, ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        changePinLauncher.launch(intent);
    }

    /**
     * Makes no network or activation check. It starts the start activity at stage 7 with
     * changeUser set to 0.
     */
    private void openUserChange() {
        Intent intent = new Intent(UserSettingsActivity.this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.putExtra("changeUser", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The screen defaults to CustomerFeedbackActivity with no extras. When the shop info has a
     * link for the current language with both url and description, multiple links switch to
     * CustomerMultiFeedbackActivity with both extras, and a single link keeps the plain screen
     * with only the url. Any exception, including a failing cache or JSON lookup, is swallowed and
     * no screen opens.
     */
    private void openCustomerFeedback() {
        if (handleNotLoggedIn()) {
            return;
        }
        try {
            Intent intent = new Intent(this, CustomerFeedbackActivity.class);
            Checkout shopInfo = ResponseCache.getCachedShopInfo();

            String lang = MilaFen.getInstance().getCurrentLanguage();

            boolean singleUrl = JsonHelper.hasSingleUrl(shopInfo);
            HashMap<String, String> urlAndDescription = JsonHelper.getLinkForLanguage(shopInfo, lang);

            if (urlAndDescription != null && urlAndDescription.containsKey("url") && urlAndDescription.containsKey("description")) {
                if (!singleUrl) {
                    intent = new Intent(this, CustomerMultiFeedbackActivity.class);
                    intent.putExtra("ext_url", urlAndDescription.get("url"));
                    intent.putExtra("ext_description", urlAndDescription.get("description"));
                } else {
                    intent.putExtra("ext_url", urlAndDescription.get("url"));
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * "Inactive" clears the session parking data. Any other status stores the end time and plate,
     * and derives the active flag from the end time. The view is refreshed only when the response
     * carries data. A rejection clears the session but does not call updateParkingValidity, so the
     * shown row stays until the next refresh.
     */
    private void loadParkingStatus(String plate) {
        MilaFen.getInstance().checkParkingStatus(plate, new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                JSONObject result = (JSONObject) response.getDataAs(JSONObject.class);
                if (result != null) {
                    String parkingStatus = result.optString("parking_status", "");

                    if (parkingStatus.equals("Inactive")) {
                        clearParkingInfo();
                    } else {
                        String strParkingEnd = result.optString("str_parking_end", "");
                        String strPlate = result.optString("str_plate", "");

                        MilaFen.getInstance().getConsumerSession().setParkingEnd(strParkingEnd);
                        MilaFen.getInstance().getConsumerSession().setParkingPlate(strPlate);

                        boolean parkingIsValid = isParkingValid(strParkingEnd);
                        MilaFen.getInstance().getConsumerSession().setParkingActive(parkingIsValid);
                    }
                    updateParkingValidity();
                }
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                clearParkingInfo();
                return true;
            }
        });
    }

    /**
     * The email extra is added only when it is non-null and non-empty, while goto_login is always
     * set. There is no activation check here.
     */
    private void openLostPassword() {
        if (handleNotLoggedIn()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, LostPasswordActivity.class);

        String email = MilaFen.getInstance().getConsumerEmail();
        if (email != null && !email.isEmpty()) {
            intent.putExtra("email", email);
        }
        intent.putExtra("goto_login", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * force_skip_cache makes this a server round trip. An empty active plate clears the parking
     * data and hides the validity row at once. Otherwise the lookup continues in loadParkingStatus
     * with that plate. Called only from onCreate, and only when park-and-ride is enabled.
     */
    private void loadConsumerPlate() {
        MilaFen.getInstance().getConsumerSession().queryConsumer(new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                JSONObject result = response.getJson();
                plateActive = result.optString("consumer_str_plate_active", "");
                if (plateActive.isEmpty()) {
                    clearParkingInfo();
                    updateParkingValidity();
                } else {
                    loadParkingStatus(plateActive);
                }
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                Log.e("SettingsFragment", "Exception " + response.getDescription());
                return true;
            }
        }, new HashMap<>(), "force_skip_cache", false);
    }

    /**
     * The result goes to onTravelcardResult, which reloads user data and then opens the front
     * page.
     */
    private void openTravelcardList() {
        if (handleNotLoggedIn()) {
            return;
        }
        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(UserSettingsActivity.this, TravelcardListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        travelcardLauncher.launch(intent);
    }

    /**
     * Parses the server time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. It then
     * formats the time as "dd-MM-yyyy HH:mm" and parses it back, which drops the seconds before
     * comparing with now. Example: an end of 10:15:40 becomes 10:15:00, so at 10:15:20 parking
     * already counts as invalid. Empty or unparseable input returns false.
     */
    private boolean isParkingValid(String dateString) {
        if (dateString.isEmpty())
            return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date parkingEndDate = sdf.parse(dateString);

            if (parkingEndDate != null) {
                SimpleDateFormat formattedDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                String formattedDateString = formattedDateFormat.format(parkingEndDate);

                Date currentDate = new Date();
                Date formattedParkingEndDate = formattedDateFormat.parse(formattedDateString);

                return currentDate.before(formattedParkingEndDate);
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens with no network or activation check and no intent flags.
     */
    private void openManageChangers() {
        Intent intent = new Intent(UserSettingsActivity.this, ManageChangersActivity.class);
        startActivity(intent);
    }

    private void openParkAndRide() {
        Intent intent = new Intent(UserSettingsActivity.this, ParkAndRideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Shows the progress dialog and fetches the consumer from the server, bypassing the cache and
     * tagging the request with an analytics reference. On success the result is saved into the
     * session. On failure it is passed to ErrorHandler. The dialog is dismissed in both cases.
     */
    private void reloadUserData() {
        ensureProgressDialog();
        String ref = AnalyticsEvents.buildReference("user_update", "Normal user settings reload userdata");
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", ref);
        Log.i("SettingsFragment", "doUpdateConsu sending consumerGet");
        MilaFen.getInstance().queryConsumer(new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                JSONObject json = response.getJson();
                MilaFen.getInstance().getConsumerSession().saveConsumerJson(json);
                dismissProgressDialog();
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                ErrorHandler.handleError(getSupportFragmentManager(), UserSettingsActivity.this, response);
                dismissProgressDialog();
                return false;
            }
        }, params, "force_skip_cache", false);
    }

    /**
     * The result goes to onAccountsResult, since the selected payment method may have changed.
     */
    private void openConsumerAccounts() {
        if (handleNotLoggedIn()) {
            return;
        }
        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(UserSettingsActivity.this, ConsumerAccountsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        accountsLauncher.launch(intent);
    }

    /**
     * Only reveals the number and its heading, and only when the number is non-empty. It never
     * hides them again, so they stay as the layout set them when the number is missing.
     */
    private void showStoredInfo() {
        String consumerNumber = MilaFen.getInstance().getConsumerSession().getConsumerNumberValue();
        if (consumerNumber != null && !consumerNumber.isEmpty()) {
            binding.userSettingsOtherOptions.consumerNumber.setText(consumerNumber);
            binding.userSettingsOtherOptions.consumerNumberHeading.setVisibility(View.VISIBLE);
            binding.userSettingsOtherOptions.consumerNumber.setVisibility(View.VISIBLE);
        }
    }

    private void openAbout() {
        Intent intent = new Intent(UserSettingsActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Used only when no account is selected. Returns true and shows the first allowed method when
     * the merchant allows exactly one method, or two methods one of which is IQ_BONUS, and the
     * user is not a guest. Example: ["CREDITCARD", "IQ_BONUS"] shows CREDITCARD, but ["IQ_BONUS",
     * "CREDITCARD"] shows IQ_BONUS because get(0) is used. The Account built here is only
     * displayed and is not stored in the session.
     */
    private boolean selectSinglePaymentMethod() {
        List<String> methods = MilaFen.getInstance().getMerchantInfo().getAllowedMethodList();
        boolean shouldSelect =
                ((methods.size() == 1) ||//only one
                        (methods.size() == 2 && methods.contains("IQ_BONUS"))) && //bonus + something
                        !VirtualConsumerManager.getInstance().isVirtualConsumerInUse();//Not with virtual consumer
        if (shouldSelect) {
            Account defaultAccount = new Account();
            defaultAccount.setAccountType(methods.get(0));
            showPaymentMethod(defaultAccount);
            return true;
        }
        return false;
    }

    private void openTerms() {
        Intent intent = new Intent(UserSettingsActivity.this, TermsOfUseActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the IQ_BONUS logo as the placeholder icon, or no icon when the resource id is 0. The
     * subtitle text is cleared but its visibility is left unchanged.
     */
    private void showNoPaymentMethod() {
        int iconRes = PaymentTypeResources.getInstance().getPaymentLogo("IQ_BONUS");
        Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(this, iconRes) : null;
        paymentIcon.setImageDrawable(icon);
        String title = getString(R.string.no_payment_method_selected_text);
        paymentTitle.setText(title);
        paymentSubtitle.setText("");
    }

    /**
     * The result goes to the static onTicketResult, which asks the products list to refresh.
     */
    private void openTicketAndCoupon() {
        if (handleNotLoggedIn()) {
            return;
        }
        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, TicketAndCouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ticketLauncher.launch(intent);
    }

    /**
     * Returns true, after showing the web page error toast and scheduling a delayed reload, only
     * when MilaFen reports no network access. Every open... method that calls this stops on
     * true.
     */
    private boolean handleNotLoggedIn() {
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            ToastMessage.getInstance().show(UserSettingsActivity.this, webPageError, -1, 0);
            scheduleDelayedReload();
            return true;
        }
        return false;
    }


    private void openUserInfo() {
        if (handleNotLoggedIn()) {
            return;
        }
        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(this, SettingsUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Blocks whenever the session state is not active, whatever verification is pending. The
     * explanatory dialog appears only when the pending verifications' string form contains
     * "emailverify", so other inactive states block the action without any message.
     */
    private boolean blockIfEmailUnverified() {
        if (!MilaFen.getInstance().getConsumerSession().getState().isActive()) {
            String pendingAction = MilaFen.getInstance().getConsumerSession().getState().getPendingVerifications().toString();
            if (pendingAction.contains("emailverify")) {
                String re_click = getString(R.string.common_emailverify_pending);
                MessageDialog.showTextWithListener(getSupportFragmentManager(), null, re_click, UserSettingsActivity::ignoreDialogClick);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same network-then-activation gate as the other open... methods.
     */
    private void openToggleOptions() {
        if (handleNotLoggedIn()) {
            return;
        }
        if (blockIfEmailUnverified()) {
            return;
        }
        Intent intent = new Intent(this, SettingsUserToggleOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Does nothing when no dialog exists. Resetting the field lets a later ensureProgressDialog
     * create a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Both hooks clear reloadScheduled, so whichever one the ping invokes re-enables scheduling.
     */
    private ProcessListener createReloadCallback() {
        return new ProcessListener() {
            @Override
            public boolean shouldProcess(Response2 response) {
                reloadScheduled = false;
                return true;
            }

            @Override
            public void onComplete() {
                reloadScheduled = false;
            }
        };
    }

    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
    }

    /**
     * Posts to the main looper after 500 ms. A request that arrives while one is already pending
     * is dropped.
     */
    private void scheduleDelayedReload() {
        if (reloadScheduled) {
            return;
        }
        reloadScheduled = true;
        new Handler(Looper.getMainLooper()).postDelayed(this::requestRefresh, 500);
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * A call made while a save is pending is ignored, and the first save's callback is the only
     * one to run. The language is written to the server as consumer_str_language, and the reply is
     * handled by handleLanguageResponse.
     */
    private void changeLanguage(
            ResultCallback callback,
            String language
    ) {
        if (saveInProgress) {
            return;
        }
        ensureProgressDialog();
        saveInProgress = true;
        MilaFen.getInstance().getConsumerSession().setConsumerValue("consumer_str_language", language,
                response -> handleLanguageResponse(callback, response));
    }

    /**
     * Wraps the base context before the activity uses it, so resources and inflated views follow
     * the app's chosen language rather than the system one.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Context newContext = LanguageUpdater.wrapContext(base);
        super.attachBaseContext(newContext);
    }

    private void openFrontPage() {
        Intent intent = new Intent(UserSettingsActivity.this, FrontPageActivity.class);
        startActivity(intent);
    }

    /**
     * The spinner also calls this when its adapter is set or its selection is restored, and with
     * the stored language it only re-selects that item. An empty stored language takes the same
     * early return; indexOf then gives -1 and the spinner stays on whatever was picked, so no
     * change dialog is offered. Only a different, non-empty stored language leads to the
     * confirmation dialog.
     */
    private void onLanguageSpinnerSelected(int position) {
        if (handleNotLoggedIn()) {
            return;
        }
        ArrayList<String> supportedLanguages = MilaFen.getInstance().getSupportedLanguages();
        if (supportedLanguages == null || position < 0 || position >= supportedLanguages.size()) {
            return;
        }
        final String selectedLanguage = supportedLanguages.get(position);
        final String currentLanguage = MilaFen.getInstance().getConsumerSession().getConsumerLanguage();
        if (currentLanguage.isEmpty() || currentLanguage.equals(selectedLanguage)) {
            int originalPosition = supportedLanguages.indexOf(currentLanguage);
            if (originalPosition >= 0 && originalPosition < supportedLanguages.size()) {
                languageSpinner.setSelection(originalPosition);
            }
            return;
        }
        MessageDialog.showWithListener(getSupportFragmentManager(), R.string.app_name, R.string.change_reboot_txt,
                (dialog, which) -> {
                    onLanguageDialogResult(selectedLanguage, supportedLanguages, currentLanguage, dialog, which);
                });
    }

    /**
     * Runs whatever the result code. The front page opens 200 ms after the user data reload is
     * started, without waiting for the reply.
     */
    private void onTravelcardResult(ActivityResult v) {
        reloadUserData();
        Runnable runnable = () -> {
            openFrontPage();
        };
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 200);
    }

    /**
     * The action button only dismisses the snackbar. Otherwise it closes by itself after
     * LENGTH_SHORT.
     */
    private void showPinChangedSnackbar() {
        String combinedString = getString(R.string.change_pin_dlg_accept_message);
        String action = getString(R.string.dialog_close);
        Snackbar snackbar = Snackbar.make(binding.getRoot(), combinedString, Snackbar.LENGTH_SHORT);
        snackbar.setAction(action, v -> dismissSnackbar(snackbar, v));
        snackbar.show();
    }

    /**
     * A local broadcast is delivered only to receivers registered with LocalBroadcastManager
     * inside this app process.
     */
    private void sendReloadWebshopBroadcast() {
        Intent intent = new Intent("RELOAD_WEBSHOP");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * In guest mode the guest info card and add-email button are shown, and options that need a
     * registered account are hidden. The registered-features notice is shown only when its text
     * resource is non-empty. The logo is hidden unless its feature flag is on.
     */
    private void applyGuestLayout() {
        binding.userSettingsVirtualUserInfoCard.setVisibility(View.VISIBLE);
        binding.userSettingsUserOptions.settingsAddEmail.setVisibility(View.VISIBLE);
        binding.userSettingsUserOptions.settingsLostPasswordButton.setVisibility(View.GONE);
        binding.userSettingsUserOptions.settingsManageUserInfo.setVisibility(View.GONE);
        binding.parkAndRideOptions.setVisibility(View.GONE);
        binding.userSettingsUserOptions.appLockPinButton.setVisibility(View.GONE);
        binding.userSettingsUserOptions.settingsChangePasswordButton.setVisibility(View.GONE);
        binding.userSettingsUserOptions.darkModeSwitch.setVisibility(View.GONE);
        binding.userSettingsOtherOptions.settingsChangersButton.setVisibility(View.GONE);
        binding.purchaseOptions.setVisibility(View.GONE);
        binding.paymentMethods.setVisibility(View.GONE);

        if (getString(R.string.registered_user_features_message).isEmpty()) {
            binding.registeredFeatures.setVisibility(View.GONE);
        } else {
            binding.registeredFeatures.setVisibility(View.VISIBLE);
        }

        if (!FeatureFlags.getInstance().isEnabled("SHOW_MILAFEN_LOGO_IN_SETTINGS")) {
            binding.viewLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the screen first so the payment method shown is current, then notifies the webshop
     * after 200 ms.
     */
    private void onAccountsResult(ActivityResult v) {
        refreshSettingsUi();
        Runnable runnable = () -> {
            sendReloadWebshopBroadcast();
        };
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 200);
    }

    /**
     * Each language code is shown by its own name in its own language, for example "fi" as "suomi"
     * and "sv" as "svenska". A list of one language, or none, disables the spinner. Setting a new
     * adapter resets the selection, so the stored language is selected again further down.
     */
    private void refreshSettingsUi() {
        updatePaymentMethod();
        ArrayList<String> supportedLanguages = MilaFen.getInstance().getSupportedLanguages();

        if (languageSpinner != null) {
            ArrayList<String> languageDisplayNames = new ArrayList<>();
            for (String code : supportedLanguages) {
                Locale languageLocale = new Locale(code);
                String displayName = languageLocale.getDisplayLanguage(languageLocale);
                languageDisplayNames.add(displayName);
            }

            ArrayAdapter<String> spinnerAdapter =
                    new ArrayAdapter<>(this, R.layout.spinner_layout_item, languageDisplayNames);
            languageSpinner.setAdapter(spinnerAdapter);

            if (supportedLanguages.size() <= 1) {
                languageSpinner.setSelection(0);
                languageSpinner.setEnabled(false);
            }
        }

        if (FeatureFlags.getInstance().isEnabled("PARK_AND_RIDE_ENABLED"))
            updateParkingValidity();

        String currentConsumerLanguage = MilaFen.getInstance().getConsumerSession().getConsumerLanguage();
        int originalPosition = supportedLanguages.indexOf(currentConsumerLanguage);
        if (originalPosition >= 0 && originalPosition < supportedLanguages.size()) {
            languageSpinner.setSelection(originalPosition);
        }

        showStoredInfo();
    }

    /**
     * RESULT_OK asks the products list, through an app-wide local broadcast, to refresh its
     * tickets under the cache_rules policy and scroll to the products. Any other result does
     * nothing.
     */
    private static void onTicketResult(ActivityResult v) {
        if (v.getResultCode() == RESULT_OK) {
            Log.e("SettingsFragment", "goto the products page");
            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
            LocalBroadcastManager.getInstance(MilaFen.getInstance().getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Reads only the session and makes no network call. When parking is active the row shows the
     * validity label followed by the raw end string. Otherwise the row is hidden.
     */
    private void updateParkingValidity() {
        String endString = MilaFen.getInstance().getConsumerSession().getParkingEnd();

        boolean active = MilaFen.getInstance().getConsumerSession().isParkingActive();
        if (active) {
            String text = getString(R.string.park_and_ride_parking_validity) + " " + endString;
            parkingValidityView.setVisibility(View.VISIBLE);
            parkingValidityText.setText(text);
        } else {
            parkingValidityView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling or failing the PIN change shows nothing.
     */
    private void onChangePinResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            showPinChangedSnackbar();
        }
    }

    /**
     * Runs on first display and again each time a launched screen closes, so the payment method,
     * language and parking row always come from the current session. When offline it also
     * schedules a standby ping.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            scheduleDelayedReload();
        }
        refreshSettingsUi();
    }

    /**
     * With no selected account, the placeholder logic runs and the account scan is skipped.
     * Otherwise the selected account is shown and every account is scanned. The IQ_BONUS account
     * with the highest balance is kept and bonus accounts are counted. Each CREDITCARD account
     * sets the alert icon, so the last card in the list decides whether it shows. With no credit
     * card the icon keeps its earlier visibility.
     */
    private void updatePaymentMethod() {
        Account currentAccount = MilaFen.getInstance().getSelectedAccount();
        if (currentAccount == null) {
            if (selectSinglePaymentMethod()) {
                return;
            }
            showNoPaymentMethod();
            return;
        }
        showPaymentMethod(currentAccount);
        ArrayList<Account> consumerAccounts = MilaFen.getInstance().getConsumerSession().getAccounts();
        Account bestBonusAccount = null;
        int bonusAccounts = 0;
        for (Account candidate : consumerAccounts) {
            if ("IQ_BONUS".equals(candidate.getAccountType())) {
                bonusAccounts++;
                if (bestBonusAccount == null || bestBonusAccount.getBalance() < candidate.getBalance()) {
                    bestBonusAccount = candidate;
                }
            }
            if ("CREDITCARD".equals(candidate.getAccountType())) {
                boolean expired = CardExpiryChecker.isExpired(candidate.getAlias());
                if (expired) {
                    creditCardIcon.setVisibility(View.VISIBLE);
                } else {
                    creditCardIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The bonus text appears only for a positive balance, and the alias is appended only when
        // exactly one bonus account exists. Example: balances 0 and 5 on two accounts show the
        // label without an alias.
        if (bestBonusAccount != null && bestBonusAccount.getBalance() > 0) {
            String balanceLabel = getString(R.string.bonus_left_description);
            String alias = bestBonusAccount.getAlias();
            String balanceText = (bonusAccounts == 1 && alias != null)
                    ? String.format("%s %s", balanceLabel, alias)
                    : balanceLabel;
            bonusText.setText(balanceText);
            bonusText.setVisibility(View.VISIBLE);
        } else {
            bonusText.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the toggle ends up checked. It stores mode 2, turns off the system switch and
     * the dark toggle, and shows the save row; nothing is applied until save is pressed.
     */
    private void onLightModeClick(final String lightModeLabel, View v) {
        if (lightModeToggle.isChecked()) {
            MilaFen.getInstance().getConsumerSession().setThemeMode(2);
            systemThemeTable.setVisibility(View.VISIBLE);
            systemThemeSwitch.setChecked(false);
            darkModeToggle.setChecked(false);
            darkModeToggle.setAlpha(0.5f);
            lightModeToggle.setAlpha(1.0f);
            darkModeToggle.setEnabled(true);
            themeLabel.setText(lightModeLabel);

        }
    }

    private void showPaymentMethod(Account account) {
        int iconRes = PaymentTypeResources.getInstance().getPaymentLogo(account.getAccountType());
        Drawable drawable = iconRes != 0 ? ContextCompat.getDrawable(this, iconRes) : null;
        paymentIcon.setImageDrawable(drawable);
        String title = FormatUtils.localizeName(this, account.getAccountType());
        paymentTitle.setText(title);
        String status = FormatUtils.accountStatus(this, account);
        if (!status.isEmpty()) {
            paymentSubtitle.setText(status);
            paymentSubtitle.setVisibility(View.VISIBLE);
        } else {
            paymentSubtitle.setText("");
            paymentSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of onLightModeClick: stores mode 3 and dims and unchecks the light toggle, with
     * nothing applied until save is pressed.
     */
    private void onDarkModeClick(final String darkModeLabel, View v) {
        if (darkModeToggle.isChecked()) {
            MilaFen.getInstance().getConsumerSession().setThemeMode(3);
            systemThemeTable.setVisibility(View.VISIBLE);
            systemThemeSwitch.setChecked(false);
            lightModeToggle.setChecked(false);
            lightModeToggle.setAlpha(0.5f);
            darkModeToggle.setAlpha(1.0f);
            lightModeToggle.setEnabled(true);
            themeLabel.setText(darkModeLabel);

        }
    }

    /**
     * Applies the stored mode through AppCompatDelegate and then starts the start activity. modeN
     * is the system night state captured in onCreate. For mode 1 the default is flipped only when
     * it is the explicit opposite of that state, so a FOLLOW_SYSTEM default is left as it is.
     * Modes 2 and 3 force light or dark. The start activity is launched in every case.
     */
    private void onNightModeButtonClick(int modeN, View v) {
        if (nightModeButton.isPressed() &
                MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
            if (modeN == Configuration.UI_MODE_NIGHT_NO &&
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (modeN == Configuration.UI_MODE_NIGHT_YES &&
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        if (nightModeButton.isPressed() &
                MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        if (nightModeButton.isPressed() &
                MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        Intent intent = new Intent(this, AppStartActivity.class);
        startActivity(intent);
    }

    private void onToggleOptionsClick(View v) {
        openToggleOptions();
    }

    /**
     * The badge number is the session's PIN attempt count. Its colour depends on whether a PIN is
     * required. A count of zero or less hides the badge with INVISIBLE, so its layout space is
     * kept.
     */
    public void updateAlertBadge() {
        int s = MilaFen.getInstance().getConsumerSession().getPinAttempts();

        if (s > 0) {
            if (MilaFen.getInstance().getConsumerSession().isPinRequired()) {
                alertIcon.setColorFilter(ContextCompat.getColor(
                                getBaseContext(),
                                R.color.frontpage_seen_alert_badge_color),
                        PorterDuff.Mode.SRC_IN);
            } else {
                alertIcon.setColorFilter(ContextCompat.getColor(
                                getBaseContext(),
                                R.color.frontpage_alert_badge_color),
                        PorterDuff.Mode.SRC_IN);
            }
            alertBadge.setVisibility(View.VISIBLE);
            alertCount.setText(String.valueOf(s));
        } else {
            alertBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs network access only; there is no activation check, unlike most other open... methods.
     */
    public void openAddVirtuEmail() {
        if (handleNotLoggedIn()) {
            return;
        }
        Intent intent = new Intent(this, SettingsAddVirtuEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Changes only the session. Callers must call updateParkingValidity to refresh the row.
     */
    public void clearParkingInfo() {
        MilaFen.getInstance().getConsumerSession().setParkingEnd("");
        MilaFen.getInstance().getConsumerSession().setParkingPlate("");
        MilaFen.getInstance().getConsumerSession().setParkingActive(Boolean.valueOf(false));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any listener is attached, because the click paths that use
        // handleNotLoggedIn show this text.
        webPageError = getString(R.string.web_page_error);

        binding = UserSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The guest layout is applied first. Visibility set later in onCreate, such as the
        // park-and-ride flag check, can override it.
        if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            applyGuestLayout();
        }
        View paymentMethodsButton = binding.userSettingsPaymentMethods.settingsPaymentMethodsButton;
        paymentIcon = binding.userSettingsPaymentMethods.currentPaymentMethodIcon;
        paymentTitle = binding.userSettingsPaymentMethods.currentPaymentMethodTitle;
        paymentSubtitle = binding.userSettingsPaymentMethods.currentPaymentMethodDescription;
        bonusText = binding.userSettingsPaymentMethods.settingsIqbonusLeftText;
        creditCardIcon = binding.userSettingsPaymentMethods.alertTagLayout;
        View changePinButton = binding.userSettingsUserOptions.settingsChangePinButton;
        View appLockPinButton = binding.userSettingsUserOptions.appLockPinButton;
        View feedbackButton = binding.userSettingsOtherOptions.settingsFeedbackButton;
        View manageTravelcardsButton = binding.userSettingsPurchaseOptions.settingsManageTravelcardsButton;
        View appInfoButton = binding.userSettingsOtherOptions.settingsAppInfoButton;
        View termsOfUseButton = binding.userSettingsOtherOptions.settingsTermsOfUseButton;
        View toggleButton = binding.userSettingsPurchaseOptions.settingsToggleOptionsButton;
        View addEmail = binding.userSettingsUserOptions.settingsAddEmail;
        View changersButton = binding.userSettingsOtherOptions.settingsChangersButton;
        View changePasswordButton = binding.userSettingsUserOptions.settingsChangePasswordButton;
        View lostPasswordButton = binding.userSettingsUserOptions.settingsLostPasswordButton;
        systemThemeSwitch = binding.userSettingsUserOptions.settingsDarkModeSwitchSystem;
        lightModeToggle = binding.userSettingsUserOptions.settingsDarkModeButtonSun;
        darkModeToggle = binding.userSettingsUserOptions.settingsDarkModeButtonMoon;
        nightModeButton = binding.userSettingsUserOptions.settingsDarkModeSaveButton;
        themeLabel = binding.userSettingsUserOptions.settingsDarkModeAppText;
        manualThemeTable = binding.userSettingsUserOptions.darkModeComponent;
        systemThemeTable = binding.userSettingsUserOptions.darkModeSaveButton;
        legacyThemeTable = binding.userSettingsUserOptions.darkModeSwitch;
        alertBadge = binding.userSettingsPurchaseOptions.alertTagLayout;
        alertCount = binding.userSettingsPurchaseOptions.alertTagNumber;
        alertIcon = binding.userSettingsPurchaseOptions.alertTag;

        // Accounts that do not log in with a password get no password change or recovery buttons.
        if (!MilaFen.getInstance().getConsumerSession().getState().isPasswordLogin()) {
            changePasswordButton.setVisibility(View.GONE);
            lostPasswordButton.setVisibility(View.GONE);
        }

        binding.userSettingsUserOptions.settingsChangeUser.setOnClickListener(this::onUserChangeClick);
        binding.userSettingsUserOptions.settingsManageUserInfo.setOnClickListener(this::onUserInfoClick);

        View manageTicketAndCouponCode = binding.userSettingsPurchaseOptions.settingsTicketCodeAndCouponCodeButton;
        // The click listener is attached only when the button is shown.
        if (FeatureFlags.getInstance().isEnabled("HIDE_TICKET_AND_COUPON_CODE")) {
            manageTicketAndCouponCode.setVisibility(View.GONE);
        } else {
            manageTicketAndCouponCode.setOnClickListener(this::onTicketCouponClick);
            manageTicketAndCouponCode.setVisibility(View.VISIBLE);
        }

        View addPlateButton = binding.userSettingsParkAndRideOptions.settingsAddLicensePlateButton;
        if (FeatureFlags.getInstance().isEnabled("PARK_AND_RIDE_ENABLED")) {
            binding.parkAndRideOptions.setVisibility(View.VISIBLE);
        } else {
            binding.parkAndRideOptions.setVisibility(View.GONE);
        }
        View endParkingButton = binding.userSettingsParkAndRideOptions.endParkingButton;
        parkingValidityView = binding.userSettingsParkAndRideOptions.parkAndRideValidity;
        parkingValidityText = binding.userSettingsParkAndRideOptions.parkingValidityText;

        // The listener is attached before any adapter is set; the adapter is set later in
        // onResume.
        languageSpinner = binding.userSettingsUserOptions.settingsLanguageSpinner;
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onLanguageSpinnerSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String darkModeLabel = getString(R.string.settings_dark_mode_text);
        final String lightModeLabel = getString(R.string.settings_light_mode_text);
        // Captured once from the app context's configuration. The save button lambda uses this
        // value, not the configuration at click time.
        int currentNightMode = MilaFen.getInstance().getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // On API 28 and lower all theme controls are hidden, but the stored mode below is still
        // applied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            legacyThemeTable.setVisibility(View.GONE);
            manualThemeTable.setVisibility(View.GONE);
            systemThemeTable.setVisibility(View.GONE);
        }

        // Stored theme mode: 1 = follow system, 2 = light, 3 = dark
        if (!MilaFen.getInstance().getConsumerSession().hasThemeMode()) {
            // A missing stored mode becomes follow-system, so the first launch behaves as mode 1.
            MilaFen.getInstance().getConsumerSession().setThemeMode(1);
        }
        // Follow-system hides the manual toggles and the save row. It realigns the default night
        // mode with the current system state only when the default is set explicitly to the
        // opposite.
        if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
            manualThemeTable.setVisibility(View.GONE);
            systemThemeTable.setVisibility(View.GONE);
            systemThemeSwitch.setChecked(true);
            if (currentNightMode == Configuration.UI_MODE_NIGHT_NO &&
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES &&
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        // The active toggle is disabled so it cannot be unchecked, and the other one is dimmed.
        // The stored mode is applied at once on every creation.
        if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
            manualThemeTable.setVisibility(View.VISIBLE);
            systemThemeTable.setVisibility(View.GONE);
            lightModeToggle.setChecked(true);
            darkModeToggle.setChecked(false);
            systemThemeSwitch.setChecked(false);
            lightModeToggle.setEnabled(false);
            darkModeToggle.setEnabled(true);
            darkModeToggle.setAlpha(0.5f);
            themeLabel.setText(lightModeLabel);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
            manualThemeTable.setVisibility(View.VISIBLE);
            systemThemeTable.setVisibility(View.GONE);
            darkModeToggle.setChecked(true);
            lightModeToggle.setChecked(false);
            systemThemeSwitch.setChecked(false);
            darkModeToggle.setEnabled(false);
            lightModeToggle.setEnabled(true);
            lightModeToggle.setAlpha(0.5f);
            themeLabel.setText(darkModeLabel);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        systemThemeSwitch.setOnClickListener((v) -> onSystemThemeClick(lightModeLabel, v));
        lightModeToggle.setOnClickListener((v -> onLightModeClick(lightModeLabel, v)));
        darkModeToggle.setOnClickListener((v -> onDarkModeClick(darkModeLabel, v)));
        nightModeButton.setOnClickListener((v -> onNightModeButtonClick(currentNightMode, v)));
        toggleButton.setOnClickListener(this::onToggleOptionsClick);
        manageTravelcardsButton.setOnClickListener(this::onTravelcardClick);
        feedbackButton.setOnClickListener(this::onFeedbackClick);
        changePinButton.setOnClickListener(this::onChangePinClick);
        appLockPinButton.setOnClickListener(this::onAccountClick);
        changePasswordButton.setOnClickListener(this::onChangePasswordClick);
        lostPasswordButton.setOnClickListener(this::onLostPasswordClick);
        paymentMethodsButton.setOnClickListener(this::onConsumerAccountsClick);
        appInfoButton.setOnClickListener(this::onAboutClick);
        termsOfUseButton.setOnClickListener(this::onTermsClick);
        addEmail.setOnClickListener(this::onAddEmailClick);
        changersButton.setOnClickListener(this::onManageChangersClick);
        addPlateButton.setOnClickListener(this::onParkAndRideClick);
        endParkingButton.setOnClickListener(this::onParkAndRideInfoClick);

        // The travelcard button is hidden when there is no store or the store allows no prefixes.
        ConsumerExternalIds consumerExternalIds = MilaFen.getInstance().getStore();
        if (consumerExternalIds != null) {
            ArrayList<String> allowedPrefixes = consumerExternalIds.getAllowedPrefixes();
            if (allowedPrefixes == null || allowedPrefixes.isEmpty()) {
                manageTravelcardsButton.setVisibility(View.GONE);
            }
        } else {
            manageTravelcardsButton.setVisibility(View.GONE);
        }
        // Computed only at creation; onResume does not refresh the badge.
        updateAlertBadge();
        if (FeatureFlags.getInstance().isEnabled("PARK_AND_RIDE_ENABLED"))
            loadConsumerPlate();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismissed when the screen leaves the foreground. A reply that arrives later calls
     * dismissProgressDialog on a null field, which does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
