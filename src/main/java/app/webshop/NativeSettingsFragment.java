/*
 * Builds and runs the native settings screen. onCreateView inflates the layout, caches its views,
 * hides rows according to feature flags and login mode, sets up the three-way theme selector, and
 * wires each row to a handler. Most handlers check connectivity and pending verifications before
 * they launch another activity. onResume and visibility changes call refreshSettingsView, which
 * redraws the payment method, bonus text, language spinner, changers row and parking validity from
 * the consumer session held by MilaFen. Language changes go through a confirmation dialog, a
 * server update and a cold restart, and activity-result launchers feed back into consumer reloads
 * and local broadcasts.
 */
package app.webshop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import androidx.activity.result.contract.ActivityResultContracts;

import app.prefs.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.http4.ResponseCache;

import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ParkAndRideActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserToggleOptionsActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TicketAndCouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.MilaFen;
import app.model.Account;
import app.model.Checkout;
import app.model.Response2;
import app.callback.ItemFilter;
import app.callback.ProcessListener;
import app.dialog.MessageDialog;
import app.dialog.PinDialog;
import app.dialog.ProgressDialogHelper;
import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.PaymentTypeResources;
import app.barcode3.ToastMessage;
import app.crypto.AnalyticsEvents;
import app.crypto.JsonHelper;
import app.prefs.VirtualConsumerManager;
import config.FeatureFlags;
import app.init.AppInitializer;
import billing.account.ConsumerExternalIds;

public class NativeSettingsFragment extends BaseFragment {

    private static final String LOG_TAG = "NativeSettingsFragment";

    // User has manually changed the language, if a change is pending, don't let it change more
    private boolean languageChangePending = false;

    // defensive flags
    private boolean resumed = false;
    /**
     * Set in onAttach and cleared in onDetach. onVisibilityChanged refreshes only when both this
     * flag and resumed are true. resumed is set by onResume and onVisibilityChanged and cleared by
     * onStop, and refreshSettingsView does nothing while it is false.
     */
    private boolean attached = false;

    // localized error message
    private String errorMessage = "";

    // Prevent duplicate session refresh requests
    private boolean reloadScheduled = false;

    // Progress dialog
    private DialogFragment dialog;

    // for PIN dialogs
    private PinDialog progressDialog;

    /**
     * The payment method row shows either the selected account (showTicketDetails) or the
     * placeholder from showNoPaymentMethod. bonusLeftText is shown only when an IQ_BONUS account
     * has a positive balance.
     */
    private TextView paymentMethodTitle;
    private TextView paymentMethodDescription;
    private ImageView paymentMethodIcon;
    private TextView bonusLeftText;
    /**
     * The spinner lists display names, while the matching codes come from
     * MilaFen.getSupportedLanguages at the same index. A position is mapped back to a code through
     * that list.
     */
    private Spinner languageSpinner;
    private View changersButton;
    private View addLicensePlateButton;
    /**
     * These park-and-ride views are bound in onCreateView. The whole group is hidden unless the
     * PARK_AND_RIDE_ENABLED flag is on.
     */
    private View parkAndRideOptions;
    private View endParkingButton;
    private View parkAndRideValidityLayout;
    private TextView parkingValidityText;
    /**
     * The active plate read from the consumer field consumer_str_plate_active in loadParkingPlate.
     * It stays null until the first successful query.
     */
    private String consumerPlate;

    /**
     * The theme controls map to session theme modes: the system switch is mode 1, the sun button
     * is mode 2 (light) and the moon button is mode 3 (dark). The listeners write the mode at
     * once, but the AppCompat night mode changes only on save or on the next onCreateView.
     */
    private SwitchCompat darkModeSystemSwitch;
    private ToggleButton darkModeSunButton;
    private ToggleButton darkModeMoonButton;

    private Button darkModeSaveButton;
    private TextView darkModeAppText;

    /**
     * These are the rows that hold the theme controls. Their visibility depends on the API level,
     * the stored theme mode and whether the user has touched a control since the view was built.
     */
    private TableLayout darkModeComponent;
    private TableLayout darkModeSaveButtonRow;
    private TableLayout darkModeSwitchRow;

    /**
     * Sends the local RELOAD_WEBSHOP broadcast. Nothing is sent when the fragment has no activity,
     * for example after it is detached.
     */
    private void broadcastReloadWebshop() {
        Intent data = new Intent("RELOAD_WEBSHOP");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(data);
        }
    }

    /**
     * Runs whatever the result code is. The view is redrawn at once, and the broadcast is posted
     * 200 ms later on the main looper.
     */
    private void onConsumerAccountsResult(ActivityResult result) {
        refreshSettingsView();
        new Handler(Looper.getMainLooper()).postDelayed(this::broadcastReloadWebshop, 200);
    }

    /**
     * This method is static because it touches no fragment state. It sends through the context
     * from MilaFen rather than the fragment's activity, so it does not depend on the fragment
     * still being attached.
     */
    private static void onTicketCodeResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

            Log.e(LOG_TAG, "goto the products page");
            // The receiver gets a flag to scroll to the products and the cache policy string
            // "cache_rules".
            Intent data = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            data.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            data.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
            LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).sendBroadcast(data);
        }
    }

    /**
     * Only RESULT_OK shows the confirmation snackbar. A cancelled PIN change shows nothing.
     */
    private void onChangePinResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showPinChangedSnackbar();
        }
    }

    /**
     * The on...Clicked methods adapt the View.OnClickListener signature to the matching open...
     * method. The view argument is not used.
     */
    private void onToggleOptionsClicked(View v) {
        openToggleOptions();
    }

    private void onTravelcardsClicked(View v) {
        openTravelcards();
    }

    private void onFeedbackClicked(View v) {
        openCustomerFeedback();
    }

    private void onChangePinClicked(View v) {
        openChangePin();
    }

    private void onAppLockPinClicked(View v) {
        showAppLockDialog();
    }

    private void onChangePasswordClicked(View v) {
        openChangePassword();
    }

    private void onLostPasswordClicked(View v) {
        openLostPassword();
    }

    private void onConsumerAccountsClicked(View v) {
        openConsumerAccounts();
    }

    private void onAppInfoClicked(View v) {
        openAbout();
    }

    private void onTermsClicked(View v) {
        openTerms();
    }

    private void onChangersClicked(View v) {
        openManageChangers();
    }

    /**
     * Adding a plate and ending parking open the same ParkAndRideActivity. Neither path checks
     * connectivity or verification.
     */
    private void onAddLicensePlateClicked(View view) {
        openParkAndRide();
    }

    private void onEndParkingClicked(View view) {
        openParkAndRide();
    }

    private void onChangeUserClicked(View v) {
        openChangeUser();
    }

    private void onManageUserInfoClicked(View v) {
        openUserInfo();
    }

    private void onTicketCodeClicked(View v) {
        openTicketCodeCoupon();
    }

    /**
     * currentNightMode is the system night flag captured when onCreateView wired this listener,
     * not a value read at click time. In mode 1 the AppCompat default is flipped only when it
     * disagrees with that flag; for example, system NO with default YES becomes NO. Mode 2 forces
     * NO and mode 3 forces YES.
     */
    private void onDarkModeSaveClicked(int currentNightMode, View v) {
        if (darkModeSaveButton.isPressed() & MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
            if (currentNightMode == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }

        if (darkModeSaveButton.isPressed() & MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        if (darkModeSaveButton.isPressed() & MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        }

        // AppStartActivity is started after every save click, even when none of the mode branches
        // changed the night mode.
        Intent coldBootIntent = new Intent(getActivity(), AppStartActivity.class);
        startActivity(coldBootIntent);
    }

    /**
     * When the standby ping's response is processed or completion is reported, the reset callback
     * clears reloadScheduled. That lets scheduleSessionRefresh queue a new refresh.
     */
    private void refreshSession() {
        MilaFen.getInstance()
                .pingStandby(
                        createResetCallback()
                );

    }

    /**
     * The pending flag and progress dialog are cleared before anything else, so a later language
     * change is accepted again. The returned consumer JSON is saved and the response is passed on
     * to cb whatever it contains, and the method returns true.
     */
    private boolean onLanguageChangeResult(ResultCallback cb, Response2 response) {
        languageChangePending = false;
        dismissDialog();

        JSONObject data = response.getJson();

        MilaFen.getInstance().getConsumerSession().saveConsumerJson(data);
        cb.onResponse(response);
        return true;
    }

    /**
     * Cold restart of the app with the given language.
     *
     * @param language selected language
     * @return result
     */
    private boolean restartAppWithLanguage(String language) {
        // The language is stored through AppInitializer before the restart intent is built and
        // launched.
        AppInitializer.setAppLanguage(getActivity(), language);
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 3);
        intent.putExtra("reloadTransactions", true);
        intent.putExtra("languageChange", true);
        // With NEW_TASK and CLEAR_TASK together, every existing activity in the task is removed.
        // The app comes back with AppStartActivity as the only activity, carrying the stage,
        // reload and language extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    /**
     * The response argument is not read here. It exists only to match the ResultCallback shape
     * that setLanguage passes on.
     */
    private boolean changeLanguage(final String language, Response2 response) {
        try {
            // Running tasks are shut down first (no session data is cleared), and the restart
            // runs only inside the shutdownTasks callback. If shutdownTasks throws, the error is
            // only logged, no restart happens, and true is still returned.
            MilaFen.getInstance().shutdownTasks(() -> restartAppWithLanguage(language));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception " + e.getMessage());
        }
        return true;
    }

    /**
     * Check the result of the language change dialog.
     *
     * @param language       selected language
     * @param languageAlias  list of aliases
     * @param storedLanguage original language
     * @param which          code for dialog selected item
     */
    private void onLanguageDialogResult(final String language, ArrayList languageAlias, String storedLanguage, DialogInterface dlg, int which) {
        // Accepted, store the result
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the positive button applies the change. The chain is setLanguage, then the
            // server update, then onLanguageChangeResult, then changeLanguage, then shutdownTasks, then
            // restart.
            setLanguage(
                    response -> {
                        return changeLanguage(language, response);
                    },
                    language
            );
            // Returning here skips the spinner reset below, so the chosen entry stays selected
            // while the update and restart run.
            return;
        }

        // Otherwise ignore the change
        int selectedIndex = languageAlias.indexOf(storedLanguage);
        // Any other button puts the spinner back on the stored language. setSelection fires
        // onItemSelected again, and onLanguageSelected then sees no change and just reselects it,
        // so no second dialog opens. If indexOf returns -1, the spinner is left unchanged.
        if (selectedIndex >= 0 && selectedIndex < languageAlias.size()) {
            languageSpinner.setSelection(selectedIndex);
        }
    }

    /**
     * Closes the snackbar from its own action button. The view argument is not used.
     */
    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    /**
     * Attaches an empty arguments bundle. The fragment reads no arguments.
     */
    public static NativeSettingsFragment newInstance() {
        NativeSettingsFragment fragment = new NativeSettingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The previous PinDialog is dismissed before a new one is created, so repeated taps leave one
     * dialog on screen. This path checks only verification, not connectivity.
     */
    private synchronized void showAppLockDialog() {
        if (blockIfUnverified()) return;

        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            progressDialog = new PinDialog(fragmentActivity, true);
            progressDialog.commitDialog(fragmentActivity.getSupportFragmentManager(), progressDialog);
        }
    }

    /**
     * The checks run in order. No network access shows a toast and schedules a session refresh.
     * Pending verification may show a dialog. A missing activity returns without doing anything.
     */
    private void openChangePassword() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;

        if (getActivity() == null) return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The activity is launched through changePinLauncher, so a RESULT_OK return leads to
     * onChangePinResult and the snackbar.
     */
    private synchronized void openChangePin() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;

        if (getActivity() == null) return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        changePinLauncher.launch(intent);
    }

    /**
     * No connectivity or verification check is made. The stage number 7 and the changeUser value 0
     * are read by AppStartActivity.
     */
    private void openChangeUser() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.putExtra("changeUser", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * This path has no gate. Its row is hidden by refreshSettingsView when getChangersEnabled
     * returns null.
     */
    private void openManageChangers() {
        Intent intent = new Intent(getActivity(), ManageChangersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The intent starts as CustomerFeedbackActivity with no extras. If the language link is null
     * or lacks url or description, that plain intent is launched. Any exception on the way,
     * including one from startActivity, is swallowed, and nothing opens.
     */
    private void openCustomerFeedback() {
        if (isLoggedOut()) return;
        try {
            Intent intent = new Intent(getActivity(), CustomerFeedbackActivity.class);
            Checkout shopData = ResponseCache.getCachedShopInfo();
            final String language = MilaFen.getInstance().getCurrentLanguage();
            // The value from hasSingleUrl decides which activity is used. With a single URL,
            // CustomerFeedbackActivity gets only ext_url. Otherwise CustomerMultiFeedbackActivity
            // gets both ext_url and ext_description.
            boolean singleCustomerFeedback = JsonHelper.hasSingleUrl(shopData);
            HashMap<String, String> data = JsonHelper.getLinkForLanguage(shopData, language);
            if (data != null) {
                if (data.containsKey("url") && data.containsKey("description")) {
                    if (!singleCustomerFeedback) {
                        // Multiple languages for feedback url
                        intent = new Intent(getActivity(), CustomerMultiFeedbackActivity.class);
                        intent.putExtra("ext_url", data.get("url"));
                        intent.putExtra("ext_description", data.get("description"));
                    } else {
                        // Single feedback url only
                        intent.putExtra("ext_url", data.get("url"));
                    }
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The email extra is added only when MilaFen has a non-empty address. goto_login is set to
     * true on every launch.
     */
    private void openLostPassword() {
        if (isLoggedOut()) return;
        if (getActivity() == null) return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), LostPasswordActivity.class);
        String email = MilaFen.getInstance().getConsumerEmail();
        if (email != null && !email.isEmpty())
            intent.putExtra("email", email);
        intent.putExtra("goto_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Launchers are registered in field initializers, which run when the fragment is constructed.
     * That satisfies the AndroidX rule that registerForActivityResult is called before the
     * fragment is created.
     */
    private final ActivityResultLauncher<Intent> travelcardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onTravelcardResult);

    /**
     * Any return from the travelcard list reloads the consumer behind a progress dialog. After 200
     * ms it also reloads the webshop and the main activity.
     */
    private void openTravelcards() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;

        Intent intent = new Intent(getActivity(), TravelcardListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        travelcardLauncher.launch(intent);
    }

    private void openParkAndRide() {
        Intent intent = new Intent(getActivity(), ParkAndRideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Status "Inactive" clears the stored parking state. Any other status, including a missing one
     * that reads as "", stores the end time and plate and derives the active flag from the end
     * time. The validity row is redrawn only when data is non-null.
     */
    private void checkParkingStatus(String plateNumber) {
        MilaFen.getInstance().checkParkingStatus(plateNumber, new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                final JSONObject data = (JSONObject) response.getDataAs(JSONObject.class);
                if (data != null) {
                    String parkingActive = data.optString("parking_status", "");
                    // The comparison is exact and case-sensitive, so "inactive" takes the else
                    // branch. With an empty str_parking_end there, isParkingActive returns false
                    // and the row is hidden.
                    if(parkingActive.equals("Inactive")) {
                        clearParkingState();
                    }
                    else {
                        String endTime = data.optString("str_parking_end", "");

                        String parkingPlateNumber = data.optString("str_plate", "");
                        MilaFen.getInstance().getConsumerSession().setParkingEnd(endTime);
                        MilaFen.getInstance().getConsumerSession().setParkingPlate(parkingPlateNumber);

                        boolean isActive = isParkingActive(endTime);
                        MilaFen.getInstance().getConsumerSession().setParkingActive(isActive);
                    }
                    updateParkingValidity();
                }
                return true;
            }

            // A rejected status request clears the stored parking state but does not redraw the
            // validity row. The row keeps its old state until the next refresh.
            @Override
            public boolean rejects(Response2 response) {
                clearParkingState();
                return true;
            }
        });
    }

    private final ActivityResultLauncher<Intent> consumerAccountsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onConsumerAccountsResult);

    /**
     * Results come back to onConsumerAccountsResult, which redraws the view and broadcasts
     * RELOAD_WEBSHOP.
     */
    private void openConsumerAccounts() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;

        Intent intent = new Intent(getActivity(), ConsumerAccountsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        consumerAccountsLauncher.launch(intent);
    }

    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    /**
     * The consumer is queried with force_skip_cache so the plate is current. An empty plate clears
     * and redraws the parking state. A plate triggers checkParkingStatus, which redraws it after
     * the status reply. A failed query is only logged.
     */
    private void loadParkingPlate() {
        MilaFen.getInstance().getConsumerSession().queryConsumer(new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                JSONObject data = response.getJson();
                consumerPlate = data.optString("consumer_str_plate_active", "");

                if (consumerPlate.isEmpty()) {
                    clearParkingState();
                    updateParkingValidity();
                    return true;
                }
                checkParkingStatus(consumerPlate);
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                Log.e(LOG_TAG, "Exception " + response.getDescription());
                return true;
            }
        }, new HashMap<>(), "force_skip_cache", false);
    }

    private void openTerms() {
        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
        startActivity(intent);
    }

    /**
     * The end time is parsed as yyyy-MM-dd HH:mm:ss, formatted to dd-MM-yyyy HH:mm and parsed
     * again, which drops the seconds. For example, an end of 14:05:50 becomes 14:05:00, so at
     * 14:05:10 parking already counts as inactive. An empty string or a parse failure returns
     * false.
     */
    private boolean isParkingActive(String endTime) {
        if (endTime.isEmpty())
            return false;

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(endTime);
            if (date != null) {
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                String endTimeModified = outputFormat.format(date);
                Date currentTime = new Date();
                return currentTime.before(outputFormat.parse(endTimeModified));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The static onTicketCodeResult is used here, so this launcher holds no reference to the
     * fragment instance.
     */
    private final ActivityResultLauncher<Intent> ticketCodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            NativeSettingsFragment::onTicketCodeResult);

    ActivityResultLauncher<Intent> changePinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onChangePinResult);

    /**
     * A RESULT_OK return broadcasts a refresh of the product list, asking it to scroll to the
     * products.
     */
    private void openTicketCodeCoupon() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;
        if (getActivity() == null) return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), TicketAndCouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ticketCodeLauncher.launch(intent);
    }

    private void openUserInfo() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;

        // Open the user settings activity
        Intent intent = new Intent(getActivity(), SettingsUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * A progress dialog is opened and the consumer is fetched with force_skip_cache and a
     * reference string built by AnalyticsEvents. Both outcomes close the dialog. Success saves the
     * JSON to the session, and failure goes to ErrorHandler first.
     */
    private void reloadConsumer() {
        // Display a dialog and fetch the latest account
        ensureDialog();
        String msg = AnalyticsEvents.buildReference("user_update",
                "Normal user settings reload userdata");

        HashMap<String, String> params = new HashMap<>();
        params.put("reference", msg);
        Log.i(LOG_TAG, "doUpdateConsu sending consumerGet");
        MilaFen.getInstance().queryConsumer(new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                JSONObject params = response.getJson();
                MilaFen.getInstance().getConsumerSession().saveConsumerJson(params);
                dismissDialog();
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                ErrorHandler.handleError(getParentFragmentManager(), getActivity(),
                        response);
                dismissDialog();
                return false;
            }
        }, params, "force_skip_cache", false);
    }

    private void openToggleOptions() {
        if (isLoggedOut()) return;
        if (blockIfUnverified()) return;

        Intent intent = new Intent(getActivity(), SettingsUserToggleOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * When user has one ticket or IQ bonus (true), select it instead of showing "no payment
     * method".
     *
     * @return true on success
     */
    private boolean selectSingleTicket() {
        // One allowed method, or two where one of them is IQ_BONUS, counts as a single ticket, and
        // index 0 is displayed. For example, ["X","IQ_BONUS"] shows X, while ["IQ_BONUS","X"]
        // shows IQ_BONUS. The Account is built only for display and is not stored as the selected
        // account.
        List<String> accountList = MilaFen.getInstance().getMerchantInfo().getAllowedMethodList();
        if (accountList.size() == 1 || (accountList.size() == 2 && accountList.contains("IQ_BONUS"))) {
            // Not when a virtual consumer is in use
            if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) return false;

            Account account = new Account();
            account.setAccountType(accountList.get(0));
            showTicketDetails(account);
            return true;
        }
        return false;
    }

    /**
     * The IQ_BONUS logo serves as the placeholder icon, and a resource id of 0 leaves the icon
     * empty. The description text is cleared, but its visibility is left as it was.
     */
    private void showNoPaymentMethod() {
        int paymentLogoRes = PaymentTypeResources.getInstance()
                .getPaymentLogo("IQ_BONUS");
        Drawable paymentLogoDrawable = (paymentLogoRes != 0) ? ContextCompat.getDrawable(requireActivity(), paymentLogoRes) : null;
        paymentMethodIcon.setImageDrawable(paymentLogoDrawable);
        String noPaymentMethodSelectedText = getString(R.string.no_payment_method_selected_text);
        paymentMethodTitle.setText(noPaymentMethodSelectedText);
        paymentMethodDescription.setText("");
    }

    /**
     * Create a callback that clears the pending refresh flag.
     *
     * @return Callback
     */
    private ProcessListener createResetCallback() {
        // Both callback paths clear reloadScheduled. Whichever of them the standby ping reports,
        // the next scheduleSessionRefresh can run.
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

    /*
     * Schedule a session refresh, unless one is already pending
     */
    private void scheduleSessionRefresh() {
        // Repeated calls within the 500 ms delay, and until the ping reports back, collapse into
        // one refresh. For example, two taps while offline queue a single refreshSession.
        if (reloadScheduled) return;

        reloadScheduled = true;
        new Handler(Looper.getMainLooper()).postDelayed(
                this::refreshSession, 500
        );
    }

    /**
     * Check if we are in logged out state.
     *
     * @return true if logged out
     */
    private boolean isLoggedOut() {
        // Only network access is tested here, not an actual login state. While offline, each gated
        // action shows the web_page_error toast and asks for a session refresh.
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            // Show message, cannot open new activities in logged out state
            ToastMessage.getInstance()
                    .show(getActivity(), errorMessage, -1, 0);

            // And try to reset the session
            scheduleSessionRefresh();
            return true;
        }

        return false;
    }

    /**
     * A request made while a change is pending is dropped silently. The spinner is not reverted in
     * that case.
     */
    private void setLanguage(ResultCallback cb, String language) {
        // Already changing the language,
        if (languageChangePending) return;

        // don't allow more multiple changes to pile up
        ensureDialog();
        // The flag is set only after the dialog is requested. It stays set until
        // onLanguageChangeResult runs from the consumer-value update callback.
        languageChangePending = true;
        MilaFen.getInstance().getConsumerSession().setConsumerValue("consumer_str_language",
                language, response -> onLanguageChangeResult(cb, response));
    }

    /**
     * Check if user has pending verifications, and show a message preventing the operation if true.
     *
     * @return true if the operation is blocked
     */
    private boolean blockIfUnverified() {
        // Block these options while verifications are pending
        if (!MilaFen.getInstance().getConsumerSession().getState().isVerificationComplete()) {
            // Any incomplete verification blocks the action. Only a pending emailverify explains
            // why in a dialog, and other pending verifications block without a message.
            if (MilaFen.getInstance().getConsumerSession().getState()
                    .getPendingVerifications()
                    .contains("emailverify")) {
                String message = getString(R.string.common_emailverify_pending);
                MessageDialog.showTextWithListener(getParentFragmentManager(), null, message, (dialogInterface, which) -> ignoreDialogClick(dialogInterface, which));
            }
            return true;
        }
        return false;
    }

    /**
     * A no-op listener, so the message dialog only needs to be closed.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int which) {
    }

    /**
     * A language was selected, ask a confirmation to reboot app.
     *
     * @param position selected language.
     */
    private void onLanguageSelected(int position) {
        // Spinner selections also arrive when refreshSettingsView sets the adapter or the
        // selection. Those match the stored language and end in the reselect branch, so they open
        // no dialog.
        if (isLoggedOut()) return;
        if (getActivity() == null) return;

        final ArrayList languageAlias = MilaFen.getInstance().getSupportedLanguages();
        if (languageAlias != null && position >= 0 && position < languageAlias.size()) {
            final String language = (String) languageAlias.get(position);
            final String storedLanguage = MilaFen.getInstance().getConsumerSession()
                    .getConsumerLanguage();
            // An empty stored language never counts as a change. For example, stored "en" with
            // "de" selected opens the reboot dialog, while stored "" with "de" selected just
            // reselects.
            final boolean languageChanged = !storedLanguage.isEmpty() && !storedLanguage.equals(language);
            if (languageChanged) {
                // Display message about reboot, re-trigger if confirmed
                MessageDialog.showWithListener(getActivity().getSupportFragmentManager(),
                        R.string.app_name,
                        R.string.change_reboot_txt,
                        (dlg, which) -> onLanguageDialogResult(language, languageAlias, storedLanguage, dlg, which));
            } else {
                // The spinner is put back on the stored language. An index of -1 leaves it
                // unchanged.
                int selectedIndex = languageAlias.indexOf(storedLanguage);
                if (selectedIndex >= 0 && selectedIndex < languageAlias.size()) {
                    languageSpinner.setSelection(selectedIndex);
                }
            }
        }
    }

    /**
     * The field is set to null even when no dialog was shown, so the next ensureDialog creates a
     * fresh progress dialog instead of reusing a dismissed one.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * requireView would throw without a view, and the snackbar is made only while the fragment has
     * an activity. The action button closes it before the short timeout ends.
     */
    private void showPinChangedSnackbar() {
        final String msg = getString(R.string.change_pin_dlg_accept_message);
        final String btn = getString(R.string.dialog_close);

        if (getActivity() != null) {
            Snackbar snackbar = Snackbar.make(requireView(), msg, Snackbar.LENGTH_SHORT);
            snackbar.setAction(btn, v -> dismissSnackbar(snackbar, v));
            snackbar.show();
        }
    }

    /**
     * At most one progress dialog is tracked at a time. Without an activity, no dialog is shown
     * and the field stays null.
     */
    private void ensureDialog() {
        if (dialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                dialog = ProgressDialogHelper.show(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * The bonus display runs before the activity check because it checks the activity itself. Each
     * call rebuilds the spinner adapter, then restores the selection, the changers row and the
     * parking row from the session.
     */
    private void refreshSettingsView() {
        if (!resumed) return;

        updateBonusDisplay();

        if (getActivity() == null) return;

        final ArrayList<String> languageAlias = MilaFen.getInstance().getSupportedLanguages();

        if (languageSpinner != null) {
            ArrayList<String> fullLanguages = new ArrayList<>();
            for (String lang : languageAlias) {
                Locale locale = new Locale(lang);
                // Each language is shown by its own name; for example, Locale("de") renders as
                // "Deutsch" rather than in the current UI language.
                fullLanguages.add(locale.getDisplayLanguage(locale));
            }
            ArrayAdapter<String> aa = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout_item, fullLanguages);
            languageSpinner.setAdapter(aa);

            // With zero or one supported language, the spinner is pinned to position 0 and
            // disabled.
            if (languageAlias.size() <= 1) {
                languageSpinner.setSelection(0);
                languageSpinner.setEnabled(false);
            }
        }
        int selectedIndex = languageAlias.indexOf(MilaFen.getInstance().getConsumerSession().getConsumerLanguage());
        if (selectedIndex >= 0 && selectedIndex < languageAlias.size()) {
            languageSpinner.setSelection(selectedIndex);
        }

        if (MilaFen.getInstance().getConsumerSession().getChangersEnabled() == null) {
            changersButton.setVisibility(View.GONE);
        } else {
            changersButton.setVisibility(View.VISIBLE);
        }

        if (FeatureFlags.getInstance().isEnabled("PARK_AND_RIDE_ENABLED")) {
            updateParkingValidity();
        }
    }

    /**
     * The label is followed by the end string exactly as stored in the session. When parking is
     * not active, the row is hidden and its text is left unchanged.
     */
    private void updateParkingValidity() {
        String parkingValidity = MilaFen.getInstance().getConsumerSession().getParkingEnd();
        if (MilaFen.getInstance().getConsumerSession().isParkingActive()) {
            String parkingValidityText = getString(R.string.park_and_ride_parking_validity) + " " + parkingValidity;
            parkAndRideValidityLayout.setVisibility(View.VISIBLE);
            this.parkingValidityText.setText(parkingValidityText);
        } else {
            parkAndRideValidityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only session values are reset here. Callers redraw the validity row themselves when needed.
     */
    public void clearParkingState() {
        MilaFen.getInstance().getConsumerSession().setParkingEnd("");
        MilaFen.getInstance().getConsumerSession().setParkingPlate("");
        MilaFen.getInstance().getConsumerSession().setParkingActive(false);
    }

    /**
     * The class check uses equals, so only a host whose class is exactly MainActivity gets
     * scheduleInitRun. A subclass would receive only the broadcast.
     */
    private void reloadWebshopAndMain() {
        Intent data = new Intent("RELOAD_WEBSHOP");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(data);

            // Also refresh the main activity
            Class<? extends Activity> activityClass = activity.getClass();
            if (activityClass.equals(MainActivity.class)) {
                ((MainActivity) activity).scheduleInitRun();
            }
        }
    }

    /**
     * Update the payment method and the bonus display.
     */
    private void updateBonusDisplay() {
        // Without a selected account, either the single-ticket fallback or the placeholder is
        // shown. In that case the method returns before bonusLeftText is touched.
        if (getActivity() == null) {
            return;
        }
        Account ticket = MilaFen.getInstance().getSelectedAccount();
        if (ticket == null) {
            if (selectSingleTicket()) return;
            showNoPaymentMethod();
            return;
        }

        // Show ticket details
        showTicketDetails(ticket);

        // The loop counts IQ_BONUS accounts and keeps the one with the largest balance. For
        // example, balances 3 and 5 select the 5 account with a count of 2, so the plain
        // description is shown without an alias.
        Account bonus = null;
        int bonusCount = 0;
        // Find bonus amount
        ArrayList<Account> accounts = MilaFen.getInstance().getConsumerSession().getAccounts();
        for (Account iterator : accounts) {
            String type = iterator.getAccountType();
            if ("IQ_BONUS".equals(type)) {
                bonusCount++;
                if (bonus == null || bonus.getBalance() < iterator.getBalance()) {
                    bonus = iterator;
                }
            }
        }
        // Hide when there is no bonus balance
        if (bonus == null || bonus.getBalance() <= 0) {
            bonusLeftText.setVisibility(View.GONE);
            return;
        }

        final String bonusLeftDescription = getString(R.string.bonus_left_description);
        String bonusAlias = bonus.getAlias();
        String bonusText = bonusLeftDescription;
        // The alias is appended only when there is exactly one bonus account and it has an alias.
        if (bonusCount == 1 && bonusAlias != null) {
            bonusText = String.format("%s %s",
                    bonusLeftDescription,
                    bonusAlias);
        }
        bonusLeftText.setText(bonusText);
        bonusLeftText.setVisibility(View.VISIBLE);
    }

    /**
     * After the travelcard overview click result
     *
     * @param result launch result
     */
    private void onTravelcardResult(ActivityResult result) {
        // Display progress, fetch latest user info
        reloadConsumer();
        // Then schedule the webshop tabs reload
        new Handler(Looper.getMainLooper()).postDelayed(
                this::reloadWebshopAndMain, 200
        );
    }

    /**
     * (Re-)show payment ticket details.
     *
     * @param account Ticket to display
     */
    private void showTicketDetails(Account account) {
        // A logo resource of 0 leaves the icon empty. The description row is hidden when
        // accountStatus returns an empty string.
        int paymentLogoRes = PaymentTypeResources.getInstance()
                .getPaymentLogo(account.getAccountType());
        Drawable paymentLogoDrawable = (paymentLogoRes != 0) ? ContextCompat.getDrawable(requireActivity(), paymentLogoRes) : null;
        paymentMethodIcon.setImageDrawable(paymentLogoDrawable);
        paymentMethodTitle.setText(FormatUtils.localizeName(getActivity(), account.getAccountType()));
        String description = FormatUtils.accountStatus(getActivity(), account);
        if (!description.isEmpty()) {
            paymentMethodDescription.setText(description);
            paymentMethodDescription.setVisibility(View.VISIBLE);
        } else {
            paymentMethodDescription.setText("");
            paymentMethodDescription.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility flag overwrites resumed. Refreshing, and loading the plate when park-and-ride
     * is enabled, happen only while the fragment is also attached.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {
        resumed = visibility;
        if (resumed && attached) {
            refreshSettingsView();
            if (FeatureFlags.getInstance().isEnabled("PARK_AND_RIDE_ENABLED"))
                loadParkingPlate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The views and listeners set up here are read later by refreshSettingsView and the click
     * handlers, so they assume this method has already run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        errorMessage = getString(R.string.web_page_error);
        View rootView = inflater.inflate(R.layout.fragment_native_settings, container, false);
        View paymentMethodsButton = rootView.findViewById(R.id.settings_payment_methods_button);
        paymentMethodIcon = rootView.findViewById(R.id.current_payment_method_icon);
        paymentMethodTitle = rootView.findViewById(R.id.current_payment_method_title);
        paymentMethodDescription = rootView.findViewById(R.id.current_payment_method_description);
        bonusLeftText = rootView.findViewById(R.id.settings_iqbonus_left_text);
        View manageUserInfoButton = rootView.findViewById(R.id.settings_manage_user_info);
        View changePinButton = rootView.findViewById(R.id.settings_change_pin_button);
        View appLockPinButton = rootView.findViewById(R.id.app_lock_pin_button);
        View changePasswordButton = rootView.findViewById(R.id.settings_change_password_button);
        View lostPasswordButton = rootView.findViewById(R.id.settings_lost_password_button);
        View feedbackButton = rootView.findViewById(R.id.settings_feedback_button);
        View travelcardsButton = rootView.findViewById(R.id.settings_manage_travelcards_button);
        View appInfoButton = rootView.findViewById(R.id.settings_app_info_button);
        View termsButton = rootView.findViewById(R.id.settings_terms_of_use_button);
        changersButton = rootView.findViewById(R.id.settings_changers_button);
        View testomancyButton = rootView.findViewById(R.id.settings_testomancy_button);
        languageSpinner = rootView.findViewById(R.id.settings_language_spinner);
        darkModeSystemSwitch = rootView.findViewById(R.id.settings_dark_mode_switch_system);
        darkModeSunButton = rootView.findViewById(R.id.settings_dark_mode_button_sun);
        darkModeMoonButton = rootView.findViewById(R.id.settings_dark_mode_button_moon);
        darkModeSaveButton = rootView.findViewById(R.id.settings_dark_mode_save_button);

        darkModeAppText = rootView.findViewById(R.id.settings_dark_mode_app_text);
        darkModeComponent = rootView.findViewById(R.id.dark_mode_component);
        darkModeSaveButtonRow = rootView.findViewById(R.id.dark_mode_save_button);
        darkModeSwitchRow = rootView.findViewById(R.id.dark_mode_switch);
        addLicensePlateButton = rootView.findViewById(R.id.settings_add_license_plate_button);
        parkAndRideOptions = rootView.findViewById(R.id.parkAndRideOptions);
        endParkingButton = rootView.findViewById(R.id.end_parking_button);
        parkAndRideValidityLayout = rootView.findViewById(R.id.parkAndRideValidity);
        parkingValidityText = rootView.findViewById(R.id.parkingValidityText);

        // Hide the password options when password login is not available
        if (!MilaFen.getInstance().getConsumerSession().getState().isPasswordLogin()) {
            // Both password rows are hidden when the session state is not password login. Their
            // click listeners are still attached below.
            changePasswordButton.setVisibility(View.GONE);
            lostPasswordButton.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.settings_change_user).setOnClickListener(this::onChangeUserClicked);
        manageUserInfoButton.setOnClickListener(this::onManageUserInfoClicked);

        View ticket_code_and_coupon_code_button = rootView.findViewById(R.id.settings_ticket_code_and_coupon_code_button);
        // HIDE_TICKET_AND_COUPON_CODE hides the row and leaves it without a click listener.
        // Otherwise the row is shown and wired to the coupon flow.
        if (FeatureFlags.getInstance().isEnabled("HIDE_TICKET_AND_COUPON_CODE")) {
            ticket_code_and_coupon_code_button.setVisibility(View.GONE);
        } else {
            ticket_code_and_coupon_code_button.setOnClickListener(this::onTicketCodeClicked);
            ticket_code_and_coupon_code_button.setVisibility(View.VISIBLE);
        }

        if (FeatureFlags.getInstance().isEnabled("PARK_AND_RIDE_ENABLED")) {
            parkAndRideOptions.setVisibility(View.VISIBLE);
        } else {
            parkAndRideOptions.setVisibility(View.GONE);
        }

        View toggleOptionsButton = rootView.findViewById(R.id.settings_toggle_options_button);
        // Each selection, whether made by the user or by code, goes through onLanguageSelected.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onLanguageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        String darkModeTextTrue = getString(R.string.settings_dark_mode_text);
        String darkModeTextFalse = getString(R.string.settings_light_mode_text);
        // The system night flag is read once here. The save button reuses this captured value
        // later.
        int nightModeFlags = MilaFen.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // On API 28 and below, the theme rows are hidden. The mode 2 and 3 branches below set
        // darkModeComponent visible again, so there the button row still appears while the switch
        // row stays hidden.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            darkModeSwitchRow.setVisibility(View.GONE);
            darkModeComponent.setVisibility(View.GONE);
            darkModeSaveButtonRow.setVisibility(View.GONE);
        }
        // A session with no stored theme mode is set to mode 1, following the system setting.
        if (!MilaFen.getInstance().getConsumerSession().hasThemeMode()) {
            MilaFen.getInstance().getConsumerSession().setThemeMode(1);
        }

        // Mode 1 hides the buttons and the save row, checks the switch, and aligns the AppCompat
        // default with the system flag only when the two disagree.
        if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
            darkModeComponent.setVisibility(View.GONE);
            darkModeSaveButtonRow.setVisibility(View.GONE);
            darkModeSystemSwitch.setChecked(true);

            if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

            }
        }

        // Mode 2 checks and disables the sun button, dims the moon button and applies light mode
        // at once.
        if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
            darkModeComponent.setVisibility(View.VISIBLE);
            darkModeSaveButtonRow.setVisibility(View.GONE);
            darkModeSunButton.setChecked(true);
            darkModeMoonButton.setChecked(false);
            darkModeSystemSwitch.setChecked(false);
            darkModeSunButton.setEnabled(false);
            darkModeMoonButton.setEnabled(true);
            darkModeMoonButton.setAlpha(0.5f);
            darkModeAppText.setText(darkModeTextFalse);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        }
        // Mode 3 mirrors mode 2: the moon button is checked and disabled, the sun button is
        // dimmed, and dark mode is applied.
        if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
            darkModeComponent.setVisibility(View.VISIBLE);
            darkModeSaveButtonRow.setVisibility(View.GONE);
            darkModeMoonButton.setChecked(true);
            darkModeSunButton.setChecked(false);
            darkModeSystemSwitch.setChecked(false);
            darkModeMoonButton.setEnabled(false);
            darkModeSunButton.setEnabled(true);
            darkModeSunButton.setAlpha(0.5f);
            darkModeAppText.setText(darkModeTextTrue);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        darkModeSystemSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                // Checking the switch stores mode 1 and shows the save row. Unchecking it shows
                // the buttons and, coming from mode 1, preselects the sun button as mode 2.
                if (darkModeSystemSwitch.isChecked()) {
                    MilaFen.getInstance().getConsumerSession().setThemeMode(1);
                    darkModeSaveButtonRow.setVisibility(View.VISIBLE);
                    darkModeComponent.setVisibility(View.GONE);
                } else if (!darkModeSystemSwitch.isChecked()) {
                    darkModeSaveButtonRow.setVisibility(View.VISIBLE);
                    darkModeComponent.setVisibility(View.VISIBLE);
                    if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 1) {
                        MilaFen.getInstance().getConsumerSession().setThemeMode(2);
                        darkModeSunButton.setChecked(true);
                        darkModeMoonButton.setChecked(false);
                        darkModeMoonButton.setAlpha(0.5f);
                        darkModeSunButton.setAlpha(1.0f);
                        darkModeAppText.setText(darkModeTextFalse);
                    }
                }
            }
        });

        darkModeSunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                // Only a click that leaves the sun button checked stores mode 2 and updates the
                // other controls.
                if (darkModeSunButton.isChecked()) {
                    MilaFen.getInstance().getConsumerSession().setThemeMode(2);
                    darkModeSaveButtonRow.setVisibility(View.VISIBLE);
                    darkModeSystemSwitch.setChecked(false);
                    darkModeMoonButton.setChecked(false);
                    darkModeMoonButton.setAlpha(0.5f);
                    darkModeSunButton.setAlpha(1.0f);
                    darkModeMoonButton.setEnabled(true);
                    darkModeAppText.setText(darkModeTextFalse);
                }
            }
        });

        darkModeMoonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                // Only a click that leaves the moon button checked stores mode 3 and updates the
                // other controls.
                if (darkModeMoonButton.isChecked()) {
                    MilaFen.getInstance().getConsumerSession().setThemeMode(3);
                    darkModeSaveButtonRow.setVisibility(View.VISIBLE);

                    darkModeSystemSwitch.setChecked(false);
                    darkModeSunButton.setChecked(false);
                    darkModeSunButton.setAlpha(0.5f);
                    darkModeMoonButton.setAlpha(1.0f);
                    darkModeSunButton.setEnabled(true);
                    darkModeAppText.setText(darkModeTextTrue);
                }
            }
        });

        // The lambda captures nightModeFlags from this onCreateView call.
        darkModeSaveButton.setOnClickListener(v -> onDarkModeSaveClicked(nightModeFlags, v));
        toggleOptionsButton.setOnClickListener(this::onToggleOptionsClicked);
        travelcardsButton.setOnClickListener(this::onTravelcardsClicked);
        feedbackButton.setOnClickListener(this::onFeedbackClicked);
        changePinButton.setOnClickListener(this::onChangePinClicked);
        appLockPinButton.setOnClickListener(this::onAppLockPinClicked);
        changePasswordButton.setOnClickListener(this::onChangePasswordClicked);
        lostPasswordButton.setOnClickListener(this::onLostPasswordClicked);
        paymentMethodsButton.setOnClickListener(this::onConsumerAccountsClicked);
        appInfoButton.setOnClickListener(this::onAppInfoClicked);
        termsButton.setOnClickListener(this::onTermsClicked);
        changersButton.setOnClickListener(this::onChangersClicked);
        addLicensePlateButton.setOnClickListener(this::onAddLicensePlateClicked);
        endParkingButton.setOnClickListener(this::onEndParkingClicked);

        testomancyButton.setVisibility(View.GONE); // Hide button set it to VISIBLE to enable it in the settings tab

        ConsumerExternalIds consumerExternalIds = MilaFen.getInstance().getStore();

        // The travelcards row is hidden when there is no store, or when the store has no allowed
        // prefixes.
        if(consumerExternalIds != null) {
            ArrayList<String> prefixes = consumerExternalIds.getAllowedPrefixes();
            if(prefixes == null || prefixes.isEmpty())
                travelcardsButton.setVisibility(View.GONE);
        } else
            travelcardsButton.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Only the superclass runs here. No fields are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this flag makes onVisibilityChanged stop refreshing until the next onAttach.
        attached = false;
    }

    /**
     * Only the progress dialog is dismissed. languageChangePending and reloadScheduled keep their
     * values across a pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Dismiss any dialogs displayed
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // resumed is set before the refresh because refreshSettingsView returns early while it is
        // false.
        resumed = true;

        // If network connection is lost, that while we are resuming the activity, try to
        // reload the session
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            // While offline, a session refresh is queued, and the view is redrawn from the cached
            // session either way.
            scheduleSessionRefresh();
        }
        refreshSettingsView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From this point refreshSettingsView returns at once, so late callbacks and broadcasts do
        // not redraw the view until onResume or a visibility change.
        resumed = false;
    }
}
