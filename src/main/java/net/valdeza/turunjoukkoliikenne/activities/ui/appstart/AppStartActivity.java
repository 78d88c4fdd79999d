/*
 * Runs the app's start-up sequence as a numbered state machine. The view model's navigation
 * LiveData carries an integer step, and handleStateUpdate maps each step to an action: it either
 * swaps the visible SheetFragment in the single appStartFragment container or sets the next step.
 * onResume starts the chain at step 1 (region), which either shows region selection or moves to
 * step 2, where startup extras choose splash, login, terms, permission or activation screens;
 * steps 16 and -2 can launch MainActivity. Alongside this the activity reads share codes from deep
 * links, stores the FCM push token, offers Play in-app updates and passes permission results to
 * the view model. The view model and its observers must exist, as set up in onCreate, before
 * onResume sets the first step.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.milafen.paikkuri.R;

import app.barcode3.AssetsPropertyReader;
import app.barcode3.BrightnessHelper;
import app.barcode3.DarkModeUtils;
import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;
import app.barcode3.PermissionUtils;
import app.barcode3.StatusBarColors;
import androidx.activity.result.contract.ActivityResultContracts;
import app.databinding.AppStartBinding;
import config.FeatureFlags;
import app.init.AppInitializer;
import app.model.Response2;
import app.ui.SheetFragment;
import app.MilaFen;
import milafen.MilafenLayer;

public class AppStartActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Assigned in onCreate; every step change and most shared start-up data pass through it, so no
     * method that uses it may run before onCreate has assigned it.
     */
    private AppStartViewModel appStartViewModel;
    // Activity state handling
    private boolean isActive = false;
    /**
     * Set only from the presence of an extra in handleStartupExtras and read only in
     * startMainActivity, where it becomes the RELOAD_TRANSACTIONS extra; nothing resets it for the
     * life of this instance.
     */
    private boolean reloadTransactions = false;
    /**
     * Same pattern as reloadTransactions: set by the languageChange extra and passed on as
     * LANGUAGE_CHANGE_RESTART.
     */
    private boolean languageChanged = false;
    /**
     * True while a user change requested by the changeUser extra is pending; it stops
     * onFcmTokenResult from storing a token and is cleared by onBackPressed, which also puts the
     * token in storedLoginValue back.
     */
    private boolean changingUser = false;
    /**
     * Push token set aside during a user change; it starts empty, so onBackPressed restores
     * nothing unless handleStartupExtras stored a non-empty token here.
     */
    private String storedLoginValue = "";
    //App permission handling
    boolean changersPermissionsGranted = false;
    /**
     * Limits the fine-location re-request in onRequestPermissionsResult to once per activity
     * instance, so a user who keeps picking approximate location is not asked in a loop.
     */
    boolean locationPermissionRequested;
    // Back press handling
    Boolean registrationPending;
    // App update
    com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires; every result goes to onPhoneChangeResult.
     */
    private final ActivityResultLauncher<Intent> phoneChangeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            (ActivityResultCallback<ActivityResult>) this::onPhoneChangeResult);

    /**
     * Resume an update that is already in progress
     */
    private void checkImmediateUpdate() {
        // The lookup is asynchronous and only its success is handled; a failed query does nothing.
        // onResume calls this on every resume.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> handleImmediateUpdateInProgress(info));
    }


    /**
     * Check for an available app update
     */
    private void checkFlexibleUpdate() {

        // Called once per onCreate; as in checkImmediateUpdate, the result arrives later and a
        // failed lookup is not handled.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> handleUpdateAvailable(info));
    }


    /**
     * <p>Handle share code links of the startup intent</p>
     *
     * @param intent Received intent
     *
     */
    private void handleDeepLink(Intent intent) {
        // Only VIEW intents carry a link; any other launch skips share code handling entirely.
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    new StringBuilder().append("Startup uri is ").append(data);
                    String host = data.getHost();
                    String scheme = data.getScheme();
                    // Two link forms are accepted: the app's own scheme from
                    // R.string.app_start_uri with host sharecode, which takes the first path
                    // segment, and an https link whose host contains both expected strings, which
                    // takes the last one. For a path /ABC/x the first form yields ABC and the
                    // second yields x.
                    String share = "";
                    String paykey = getString(R.string.app_start_uri);
                    if ((host != null && !host.isEmpty()) && (scheme!=null && !scheme.isEmpty())) {
                        if (scheme.equals(paykey) && host.equals("sharecode")) {
                            List<String> segments = data.getPathSegments();
                            if(!segments.isEmpty()) {
                                share = segments.get(0);
                            }
                        }
                        if (scheme.equals("https") && host.contains("kulku.example") && host.contains("share")) {
                            // getLastPathSegment is read only when there is a path; the null check
                            // below still covers a null result.
                            if (!data.getPathSegments().isEmpty()) {
                                share = data.getLastPathSegment();
                            }
                        }
                    }
                    // Only a non-empty code reaches the consumer session, so a link without one
                    // leaves any share code already in the session unchanged.
                    if (share!=null && !share.isEmpty()) {
                        MilaFen.getInstance().getConsumerSession().setShareCode(share);
                    }
                } catch (Exception e){
                    Log.e("AppStart", "Exception with url-schemes", e);
                }
            }
        }
    }

    /**
     * Initialize with the stored region, or show region selection when several regions are available
     */
    private void initializeRegion() {
        // A stored identity wins: the layer is initialized with it and navigation goes straight to
        // step 2, the startup extras. With no identity, region selection is offered only when the
        // assets hold more than one property file; with zero or one, the layer is initialized with
        // an empty region and step 2 follows.
        String identity = MilaFen.getInstance().getConsumerIdentity();
        if (identity != null && !identity.isEmpty()) {
            new StringBuilder().append("initRegion: Region is ").append(identity);
            MilafenLayer.initWithRegion(this, identity);
            appStartViewModel.getNavigation().setValue(2);
        } else {
            if (AssetsPropertyReader.getInstance().getPropertyFiles().size() > 1) {
                // Region selection is available
                activateFragment("region");
            } else {
                MilafenLayer.initWithRegion(this, "");
                appStartViewModel.getNavigation().setValue(2);
            }
        }
    }

    /**
     * Runs from the callback posted by finishDelayed; an exception from finish is logged rather
     * than thrown out of that callback.
     */
    private void finishIfActive() {
        try {
            if (isActive) {
                finish();
            }
        }catch (Exception e){
            Log.e("AppStart", "Exception in finishing appStart");
        }
    }

    private void handleImmediateUpdateInProgress(com.google.android.play.core.appupdate.AppUpdateInfo info) {
        // Only availability value 3 restarts the flow; any other value does nothing.
        // onActivityResult acts only on request code 819, so nothing here reacts to the result of
        // request 134.
        if (info.updateAvailability() == 3) {
            com.google.android.play.core.appupdate.AppUpdateOptions options = com.google.android.play.core.appupdate.AppUpdateOptions.newBuilder(1).build();

            try {
                appUpdateManager.startUpdateFlowForResult(info, this, options, 134);
            } catch (IntentSender.SendIntentException e) {
                Log.e("AppStart", "handleImmediateUpdateInProgress: exception", e);
            }
        }
    }

    /**
     * Request an update when a high priority update is available
     * @param info Available App update information
     */

    private void handleUpdateAvailable(com.google.android.play.core.appupdate.AppUpdateInfo info) {
        // All three conditions must hold: availability value 2, a priority of at least 4 on Play's
        // 0 to 5 scale, and type 1 allowed, the same type requestUpdate builds. A priority 3
        // update is skipped.
        if (info.updateAvailability() == 2
                && info.updatePriority() >= 4 /* highPriority */
                && info.isUpdateTypeAllowed(1)) {
            requestUpdate(info);
        }
    }

    /**
     * A successful phone change restarts the whole start flow through state -1. Any other result
     * goes to state 17, which cancels the login.
     */
    private void onPhoneChangeResult(ActivityResult result) {
        // RESULT_CANCELED and any custom result code fall into the else branch.
        if (result.getResultCode() == RESULT_OK) {
            appStartViewModel.getNavigation().setValue(-1);
        } else {
            appStartViewModel.getNavigation().setValue(17);
        }
    }

    /**
     * Completes the token task started in onCreate. A failed task stores nothing. If changingUser
     * is already true when the task completes, the new token is dropped, so the session keeps the
     * empty token that handleStartupExtras set.
     */
    private void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("AppStart", "Fetching FCM registration token failed", task.getException());
            return;
        }
        // Skip token handling when changing user
        if (changingUser) {
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        new StringBuilder().append("Got token: ").append(token);
        MilaFen.getInstance().getConsumerSession().setPushToken(token);
    }

    private void onConsumerLoginResponse(Response2 response) {
        // The response object is not read: the value comes from the view model's getUserName and,
        // when it is non-null, LanguageUpdater applies it as the app language.
        String locale = appStartViewModel.getUserName();
        if (locale != null) {
            new StringBuilder().append("consumerLoginResponse - onChanged: Set new locale to ").append(locale);            // check if we need to change the layout language
            LanguageUpdater.setLanguage(this, locale);
        }
    }

    /**
     * Observer for the view model's getStep; it only builds a message.
     */
    private static void logViewModelState(Integer step) {
        new StringBuilder().append("View Model state - onChanged: ").append(step);
    }

    private static void logExitAllowed(Boolean allowExit) {
        new StringBuilder().append("exitOnBackPressed. Allow exit ").append(allowExit);
    }


    /**
     * Start the update flow for the available update
     * @param info Available App update information
     */
    private void requestUpdate(com.google.android.play.core.appupdate.AppUpdateInfo info) {
        // Uses the same update type and request code 134 as handleImmediateUpdateInProgress, so
        // both paths start the same kind of flow.
        com.google.android.play.core.appupdate.AppUpdateOptions options = com.google.android.play.core.appupdate.AppUpdateOptions.newBuilder(1).build();
        try {
            appUpdateManager.startUpdateFlowForResult(info, this, options, 134);
        } catch (IntentSender.SendIntentException e) {
            Log.e("AppStart", "requestUpdate: Exception ", e);
        }
    }

    /**
     * Start Main Activity flow
     */
    private void startMainActivity() {
        // Only when the SHOW_CHANGERS flag and the session's changers setting are both on, and on
        // API 29 or later, are the three permissions below marked never-ask in PermissionUtils
        // before MainActivity starts. Boolean.TRUE.equals treats a null setting as off.
        if(FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")){
            if(Boolean.TRUE.equals(MilaFen.getInstance().getConsumerSession().getChangersEnabled()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] neverAskPermissions = {
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                };
                for(String permission : neverAskPermissions){
                    // A permission is marked only when it is not marked yet, so repeated starts
                    // leave existing marks as they are.
                    boolean neverAsk = PermissionUtils.isNeverAskPermission(getApplication(),permission);
                    if(!neverAsk){
                        PermissionUtils.setNeverAskPermission(getApplication(),permission,true);
                    }
                }
            }
        }
        // The session language is applied before MainActivity is launched, so it starts in that
        // language.
        AppInitializer.setAppLanguage(this,MilaFen.getInstance().getConsumerSession().getLanguage());
        Intent intent = new Intent(this, MainActivity.class);
        if (appStartViewModel.isAutoLoginSkipped()) {
            intent.putExtra("FAST_LOGIN", true);
        }
        if(reloadTransactions){
            intent.putExtra("RELOAD_TRANSACTIONS", true);
        }
        if(languageChanged){
            intent.putExtra("LANGUAGE_CHANGE_RESTART", true);
        }
        // NEW_TASK together with CLEAR_TASK clears the task that MainActivity is started in before
        // it is added.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // With auto-login skipped, this activity also finishes, 500 ms later, through
        // finishDelayed.
        if (appStartViewModel.isAutoLoginSkipped()) {
            finishDelayed();
        }
    }

    /**
     * Initialize the layer and check for missing permissions of a saved user
     */
    private synchronized void initializeLayer() {

        // Synchronized on the activity. Collecting permissions also publishes the lists to the
        // view model, even when there is no saved user. With a saved user, missing permissions
        // lead to step 5 and none lead to step 6, the consumer login. Without one, no step is set
        // here and fetchServerInfo in the view model takes over.
        List<String> tmpNeededPermissionList = collectNeededPermissions();

        if (appStartViewModel.hasSavedUser()) {
            if (!tmpNeededPermissionList.isEmpty()) {

                //Missing permissions
                appStartViewModel.getNavigation().setValue(5);
            } else {
                appStartViewModel.getNavigation().setValue(6);
            }
        } else {
            appStartViewModel.fetchServerInfo();
        }
    }

    /**
     * Start phone settings flow.
     */
    private void startPhoneSettings() {
        Intent intent = new Intent(this, PhoneChangeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        phoneChangeLauncher.launch(intent);
    }
    /**
     * Collect permissions that are still needed.
     *
     * @return List of Needed permissions
     */
    private List<String> collectNeededPermissions() {
        // Permissions handling
        String[] requestedPermissions = PermissionUtils.getRequestedPermissions(getApplication());

        // Both the requested list and the needed list are written to view model LiveData before
        // returning; the same needed list is set on getRetryAvailable and on getAccounts.
        appStartViewModel.getLastResult().setValue(requestedPermissions);
        // Get list of needed permissions
        List<String> tmpNeededPermissionsList = PermissionUtils.getNeededPermissions(getApplication(), requestedPermissions);
        appStartViewModel.getRetryAvailable().setValue(tmpNeededPermissionsList);
        new StringBuilder().append("startKulku: getNeededPermissionsList: size ").append(tmpNeededPermissionsList.size());
        appStartViewModel.getAccounts().setValue(tmpNeededPermissionsList);


        new StringBuilder().append("startKulku: neededPermissions: size ").append(tmpNeededPermissionsList.size());
        return tmpNeededPermissionsList;
    }


    /**
     * <p>Hide current active fragment and show fragment if specified tag is found.
     * If fragment is not found, create new fragment instance and show that</p>
     * @param tag Fragment's tag
     */
    private void activateFragment(String tag) {
        // Order of work: find or create the target, return early if it is already current, hide
        // the current fragment, show the target with a slide animation and commit synchronously,
        // then record the tag and switch loading flags. commitNow means the change has taken
        // effect before setLoading runs. Example: current tag splash, request login: splash is
        // hidden and saved with setFragmentName, login is shown, the tag becomes login, splash
        // gets setLoading(false) and login setLoading(true).
        try {
            if (tag != null && !tag.isEmpty()) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                SheetFragment dialog = findFragment(tag);
                // Create new fragment if not found
                if (dialog == null) {
                    new StringBuilder().append("activateFragment  create new ").append(tag).append(" fragment");
                    dialog = createFragment(tag,transaction);
                }
                // Check current fragment
                String currentTag = appStartViewModel.getFragmentTag();
                if(currentTag != null && currentTag.equals(tag)){
                    return;
                }
                SheetFragment activeFragment = null;
                if (currentTag != null && !currentTag.isEmpty()) {
                    activeFragment = findFragment(currentTag);
                    if (activeFragment != null) {
                        if (!currentTag.equals("loading")) {
                            // The loading screen is never saved with setFragmentName, so it keeps
                            // the last screen that was not the loading one.
                            appStartViewModel.setFragmentName(currentTag);
                        }
                        new StringBuilder().append("activateFragment  hide ").append(activeFragment.getTag()).append(" fragment");
                        // Hide active dialog
                        transaction.hide(activeFragment);
                    }
                }
                // Show dialog
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                new StringBuilder().append("show ").append(tag).append(" fragment");
                transaction.show(dialog);
                transaction.commitNow();
                // Change tag only if show and commit successes.
                appStartViewModel.setFragmentTag(tag);
                if(activeFragment != null){
                    activeFragment.setLoading(false);
                }
                // The fragment just shown gets loading true and the one hidden gets loading false,
                // so at most these two change state per call.
                dialog.setLoading(true);
            } else {
                Log.e("AppStart", "activateFragment: fragment's tag missing");
            }
        } catch (Exception e){
            Log.e("AppStart","Exception, could not activate fragment",e);
        }
    }

    /**
     * Each known tag adds a new instance to the appStartFragment container under the same tag, so
     * findFragment finds it on the next call; the caller's transaction still has to be committed.
     */
    private SheetFragment createFragment(String tag, FragmentTransaction transaction) {
        new StringBuilder().append("createFragment ").append(tag);
        SheetFragment fragment = null;
        switch (tag){
            case "loading":
                fragment = LoadingFragment.newInstance();
                transaction.add(R.id.appStartFragment, fragment, "loading");
                break;

            case "region":
                fragment = RegionSelectionFragment.newInstance();
                transaction.add(R.id.appStartFragment, fragment, "region");
                break;
            case "splash":
                fragment = SplashFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"splash");
                break;
            case "terms":
                fragment = TermsFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"terms");
                break;
            case "permission":
                fragment = PermissionsFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"permission");
                break;
            case "login":
                fragment = LoginFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"login");
                break;
            case "consumerLogin":
                fragment = ConsumerLoginFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"consumerLogin");
                break;
            case "virtualLogin":
                fragment = VirtualConsumerFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"virtualLogin");
                break;
            // This case is registered under the tag virtualLogin with terms_accepted set to true,
            // so a later request for virtualLogin finds this instance, while a request for
            // virtualLoginAfterTerms finds nothing by that tag and creates another one.
            case "virtualLoginAfterTerms":
                Bundle args = new Bundle();
                args.putBoolean("terms_accepted",true);
                fragment = VirtualConsumerFragment.newInstanceWithArgs(args);
                transaction.add(R.id.appStartFragment,fragment,"virtualLogin");
                break;
            case "loginSelect":
                fragment = LoginSelectFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"loginSelect");
                break;

            case "activationCode":
                fragment = ActivationCodeFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"activationCode");
                break;

            case "newPin":
                fragment = EnterNewPinFragment.newInstance();
                transaction.add(R.id.appStartFragment,fragment,"newPin");
                break;
            // An unknown tag adds nothing and returns null to activateFragment.
            default:
                Log.e("AppStart","activateFragment: fragment's tag missing");
                break;
        }
        return fragment;
    }

    /**
     *
     * @param tag Fragment's tag
     * @return SheetFragment if found otherwise null
     */
    private SheetFragment findFragment(String tag) {
        // A missing tag and a fragment that is not a SheetFragment both give null, which makes
        // activateFragment create a new instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment instanceof SheetFragment){
            return ((SheetFragment)fragment);
        }
        return null;
    }

    /**
     * <p>Handle start extras. Starting point to decide which fragment is needed to show</p>
     * @param extras Start extras
     */
    private void handleStartupExtras(Bundle extras) {
        // Pending consumer list for activation code validation
        if (extras.containsKey("validateActivationCode")) {
            // The list is read from a different key, consumerPendingList, so null is passed on
            // when that key is absent.
            ArrayList<String> validationOptionList = extras.getStringArrayList("consumerPendingList");
            appStartViewModel.getSmsOptions().setValue(validationOptionList);
        }
        // Region logout on finish
        boolean active = extras.getBoolean("regionLogoutOnFinish", false);
        // Defaults to false when the extra is absent; the view model's active flag is overwritten
        // on every call.
        appStartViewModel.setActive(active);
        boolean otpRotten = extras.getBoolean("consumerOTPRotten", false);
        // otpRotten defaults to false when the extra is missing.
        appStartViewModel.getAutoLoginEnabled().setValue(otpRotten);
        new StringBuilder().append("handleExtrasAndStartFragment: otpRotten: ").append(otpRotten);

        if (extras.containsKey("registrationPhoneNumber")) {
            String registrationPhone = extras.getString("registrationPhoneNumber","");
            appStartViewModel.getPhoneNumber().setValue(registrationPhone);
        }

        // The default step is 3, the splash screen. Later checks overwrite earlier ones, so from
        // lowest to highest priority: loginLostPasswordUsed gives 13, validateActivationCode 11,
        // virtualAutoLogin 14, then an explicit appStartActivityNextStage value, and last step 5
        // when changers permissions were granted but some are still needed. Example: extras
        // holding both validateActivationCode and virtualAutoLogin give 14.
        int appStartState = 3;
        // If lost password login was used
        if (extras.containsKey("loginLostPasswordUsed")) {
            appStartState = 13;
        }
        // If activation-code validation is requested
        if (extras.containsKey("validateActivationCode")) {
            appStartState = 11;
        }
        // If virtual user auto-login is requested
        if (extras.containsKey("virtualAutoLogin")) {
            appStartState = 14;
        }
        if (extras.containsKey("appStartActivityNextStage")) {
            // Bundle.getInt returns 0 when the key holds a value of another type; any number goes
            // straight to handleStateUpdate, whose default branch logs unknown steps.
            appStartState = extras.getInt("appStartActivityNextStage");
        }
        // The presence of these keys alone sets the flags; their stored values are not read.
        if(extras.containsKey("reloadTransactions")){
            reloadTransactions = true;
        }
        if(extras.containsKey("languageChange")){
            languageChanged = true;
        }
        // Re-evaluated on every call, so running step 2 again with an intent without changeUser
        // clears the flag.
        changingUser = extras.containsKey("changeUser");
        if(changingUser){
            MilaFen.getInstance().getConsumerSession().setLoggedIn(false);
            // The current token is saved and removed from the session, so onBackPressed can
            // restore it if the user backs out of the change.
            storedLoginValue = MilaFen.getInstance().getConsumerSession().getPushToken();
            if(!storedLoginValue.isEmpty()) {
                MilaFen.getInstance().getConsumerSession().setPushToken("");
            }
        }

        // Permissions are collected again only when the extra is true, and step 5 then overrides
        // every earlier choice, appStartActivityNextStage included.
        if(extras.containsKey("changersPermissions")){
            changersPermissionsGranted = extras.getBoolean("changersPermissions",false);
            if(changersPermissionsGranted) {
                List<String> tmpNeededPermissionList = collectNeededPermissions();
                if(!tmpNeededPermissionList.isEmpty()) {
                    appStartState = 5;
                }
            }
        }
        // The navigation observer then runs handleStateUpdate with the chosen step.
        appStartViewModel.getNavigation().setValue(appStartState);
    }

    /**
     * Handle next step in application startup flow
     *
     * @param step New activity state
     */
    public void handleStateUpdate(Integer step) {
        // Observer of getNavigation; a null step is logged and ignored.
        if (step == null) {
            Log.e("AppStart", "handleStateUpdate: NULL state!");
            return;
        }

        switch (step) {
            case 0:
                new StringBuilder().append("handleStateUpdate: initial [").append(step).append("]");
                // Initial state for splash screen
                break;

            case 1:
                new StringBuilder().append("handleStateUpdate: Initialize with region [").append(step).append("]");
                // Check and initialize app region
                initializeRegion();
                break;

            case 2:
                new StringBuilder().append("handleStateUpdate: Starting up [").append(step).append("]");
                // Startup
                Bundle extras = getIntent().getExtras();
                // getIntent returns the intent given to setIntent in onNewIntent, so a newer
                // intent's extras are used if step 2 runs after it arrives; without extras step 3
                // follows.
                if (extras != null) {
                    handleStartupExtras(extras);
                } else {
                    appStartViewModel.getNavigation().setValue(3);
                }
                break;

            case 3:
                new StringBuilder().append("handleStateUpdate: Splash screen [").append(step).append("]");        // Start SplashScreenFragment
                activateFragment("splash");
                break;

            case 4:
                new StringBuilder().append("handleStateUpdate: Initialize Kulku [").append(step).append("]");
                initializeLayer();
                break;

            case 5:
                new StringBuilder().append("handleStateUpdate: Check needed permissions [").append(step).append("]");
                // Step 5 can be reached with nothing left to ask, in which case it acts like step
                // 6 and opens the consumer login.
                if (!appStartViewModel.isAccountListEmpty()) {
                    // Start permission request flow
                    activateFragment("permission");
                } else {
                    activateFragment("consumerLogin");
                }
                break;

            case 6:
                new StringBuilder().append("handleStateUpdate: Start consumer login [").append(step).append("]");
                // Create consumer account
                activateFragment("consumerLogin");
                break;

            case 7:
                new StringBuilder().append("handleStateUpdate: Login selection view [").append(step).append("]");
                // Manually login user
                if(FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN") && !FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN")) {
                    activateFragment("login");
                }else {
                    activateFragment("loginSelect");
                }
                break;

            case 8:
                new StringBuilder().append("handleStateUpdate: Terms of use for user login [").append(step).append("]");
                // Terms of use for user login
                activateFragment("terms");
                break;

            case 9:
                // Steps 8 and 9 show the same terms fragment and are handled identically here;
                // onResume sends step 9 after a back press in registration.
                new StringBuilder().append("handleStateUpdate: Terms of use for registration [").append(step).append("]");        // Terms of use for registration
                activateFragment("terms");
                break;

            case 10:
                new StringBuilder().append("handleStateUpdate: Enter new pin [").append(step).append("]");        // Enter new pin
                activateFragment("newPin");
                break;

            case 11:
                new StringBuilder().append("handleStateUpdate: Registration activation code [").append(step).append("]");
                activateFragment("activationCode");
                break;

            case 12:
                // Sets the same view model flag that handleStartupExtras takes from
                // regionLogoutOnFinish, then opens region selection.
                new StringBuilder().append("handleStateUpdate: Change region [").append(step).append("]");
                // Activate region selection
                appStartViewModel.setActive(true);
                activateFragment("region");
                break;

            case 13:
                new StringBuilder().append("handleStateUpdate: User manual login [").append(step).append("]");
                activateFragment("login");
                break;
            case 15:

                // Opens the password change screen with CLEAR_TASK and NEW_TASK; no further step
                // is set here.
                Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
                changePasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(changePasswordIntent);
                break;
            case 14:
                new StringBuilder().append("handleStateUpdate: Virtual user login [").append(step).append("]");
                activateFragment("virtualLogin");
                break;

            case 20:
                // Same screen as step 14 but created with terms_accepted; see createFragment for
                // the tag it is registered under.
                new StringBuilder().append("handleStateUpdate: Virtual user login [").append(step).append("]");
                activateFragment("virtualLoginAfterTerms");
                break;
            case 16:
                new StringBuilder().append("handleStateUpdate: Start MainActivity [").append(step).append("]");        // Start MainActivity
                startMainActivity();
                break;

            case 17:
                // The loading screen is shown before the view model aborts the login;
                // onPhoneChangeResult sends this step when a phone change fails.
                new StringBuilder().append("handleStateUpdate: Cancel login [").append(step).append("]");
                activateFragment("loading");
                appStartViewModel.abortLogin();
                break;
            case 18:
                // Like step 17 but ends with abortStart in the view model.
                new StringBuilder().append("handleStateUpdate: Logout and restart[").append(step).append("]");
                activateFragment("loading");
                appStartViewModel.abortStart();
                break;
            case 19:
                new StringBuilder().append("handleStateUpdate: Start Phone setting [").append(step).append("]");
                // Start Phone setting
                startPhoneSettings();
                break;
            case -2:
                // When this activity is the root of its task there is nothing below to return to,
                // so MainActivity is launched instead of just finishing.
                new StringBuilder().append("handleStateUpdate: Finish activity [").append(step).append("]");
                // Finish activity if view model requires it
                if (isTaskRoot()) {
                    startMainActivity();
                } else {
                    finish();
                }
                break;

            case -1:
                // Full restart: NotificationProcessActivity starts with CLEAR_TOP and NEW_TASK,
                // and finishAffinity closes this activity and the ones below it in the task that
                // share its affinity. A successful phone change arrives here.
                new StringBuilder().append("handleStateUpdate: Re-start activity [").append(step).append("]");        // Restart activity
                Intent intent = new Intent(this, NotificationProcessActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ActivityCompat.finishAffinity(this);
                break;

            default:
                Log.e("AppStart", "handleStateUpdate: Undefined state update!");
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Wrapping the base context before anything reads resources makes strings and layouts load
        // in the language LanguageUpdater picks.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the view model and its observers are set up here, and onResume sets the
        // first step only afterwards. requestWindowFeature comes before setContentView, as Android
        // requires for window features.
        super.onCreate(savedInstanceState);
        // Init update manger
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
        // Inflate layout using view binding
        AppStartBinding binding = AppStartBinding.inflate(getLayoutInflater());
        // Initialize activity state
        isActive = true;
        // Initialize FCM
        try {
            // The token arrives later in onFcmTokenResult; an exception from Firebase is caught so
            // start-up goes on without a token.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> onFcmTokenResult(task));
        } catch (Exception e) {
            new StringBuilder().append("Failed to initialize FCM: ").append(e);
        }
        // Set new window feature
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide support ActionBar
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }catch (Exception e){
            // Allow bar exception
            new StringBuilder().append("").append(e);        }
        // Set content view
        setContentView(binding.getRoot());
        // Set status bar color
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        // Setup picasso image loader
        ImageLoader.initPicasso(this);
        // Set background image
        ImageLoader.loadImage(this, binding.backgroundImage, "background_login", NetworkPolicy.OFFLINE);
        // Get start extras
        Intent intent = getIntent();
        // Handle deep link
        handleDeepLink(intent);
        // Check flexible update
        checkFlexibleUpdate();
        /// <p>If user pressed back button in registration flow</p>
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                // getBoolean returns false when is_back_press is missing, so registrationPending
                // is false whenever the intent has extras and stays null when it has none.
                registrationPending = extras.getBoolean("is_back_press");
            }catch (NullPointerException e){
                Log.e("AppStart","onCreate: Failed to retrieve extras ",e);
            }
        }

        // Get view model
        AppStartViewModelFactory modelFactory = new AppStartViewModelFactory();
        // ViewModelProvider returns the same view model across configuration changes, so the step
        // and the force-login flag survive a rotation.
        appStartViewModel = new ViewModelProvider(this, modelFactory).get(AppStartViewModel.class);
        appStartViewModel.setFallbackMessage(getString(R.string.dlg_login_failed_message));
        // Load preferences
        SharedPreferences preferences = getSharedPreferences("appFirstStart", Context.MODE_PRIVATE);
        // The view model reads the appFirstStart preferences before any step runs.
        appStartViewModel.onPreferencesLoaded(preferences);
        // Setup observers
        appStartViewModel.getNavigation().observe(this, this::handleStateUpdate);
        appStartViewModel.getSessionResult().observe(this, (Observer<Response2>) this::onConsumerLoginResponse);
        // Besides numbered steps, the view model can ask for a fragment directly by its tag.
        appStartViewModel.getNavigationTarget().observe(this, (Observer<String>) this::activateFragment);
        appStartViewModel.getStep().observe(this, (Observer<Integer>) AppStartActivity::logViewModelState);
        // getProgressVisible also decides in onBackPressed whether back may leave the activity; it
        // is set to false below, so back does not exit until the view model sets it to true.
        appStartViewModel.getProgressVisible().observe(this, (Observer<Boolean>) AppStartActivity::logExitAllowed);
        // Set default state
        appStartViewModel.getProgressVisible().setValue(false);
        new StringBuilder().append("AppStart activityState: ").append(appStartViewModel.getNavigation().getValue());
    }

    /**
     * Handle permission request result
     *
     * @param requestCode  Permission request identifier
     * @param permissions  Permission list in the request
     * @param grantResults Request result per list item.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both location flags stay false when that permission was not part of this result.
        boolean locationGranted = false;
        boolean coarseLocationGranted = false;
        for (int index = 0; index < permissions.length; index++) {
            if (permissions[index].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Location permission
                locationGranted = verifyPermissionRequestResult(permissions, grantResults, index);
            } else if (permissions[index].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                coarseLocationGranted = verifyPermissionRequestResult(permissions, grantResults, index);
            }
        }

        boolean notificationsGranted = false;
        // Kept apart from notificationsGranted so that not asked in this result differs from asked
        // and denied.
        boolean notificationsRequested = false;
        for(int index = 0; index < permissions.length; index++) {
            if (permissions[index].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                notificationsRequested = true;
                // Notification permission
                 notificationsGranted = verifyPermissionRequestResult(permissions, grantResults, index);

            }

        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that it is never
        // marked. On 33 and later it is marked never-ask when it was requested in this result
        // and not granted.
        if (Build.VERSION.SDK_INT >= 33) {
            if(notificationsRequested && !notificationsGranted) {
                PermissionUtils.setNeverAskPermission(getApplication(), Manifest.permission.POST_NOTIFICATIONS, true);
            }
        }
        // Three location outcomes: fine denied but coarse granted and not asked again yet, both
        // are requested once more; both denied and Android would no longer show a rationale, both
        // are marked never-ask; fine denied in any other case, only fine is marked. Example:
        // picking approximate on the first dialog triggers the re-request; picking approximate
        // again reaches the last branch because locationPermissionRequested is now true.
        if(!locationGranted && coarseLocationGranted && !locationPermissionRequested){
            // in case of selecting an approximate location on dialog,
            // request FINE_LOCATION privilege once more
            List<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            locationPermissionRequested = true;
            PermissionUtils.requestPermissions(this, permissionsList);
        } else if( !locationGranted && !coarseLocationGranted ){
            // in case of doing request for both privileges and both denied.
            // check if there is a need to ask again
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)){
                PermissionUtils.setNeverAskPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION, true);
                PermissionUtils.setNeverAskPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION, true);
            }
        } else if(!locationGranted){
            // in case of fine location is denied but approximate is granted
            PermissionUtils.setNeverAskPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION, true);
        }

        // Handle never ask again for other permissions...
        for(int index = 0; index < permissions.length; index++) {
            // Activity recognition and background location are marked never-ask on any denial,
            // with no rationale check.
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                if(permissions[index].equals(Manifest.permission.ACTIVITY_RECOGNITION) || permissions[index].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    PermissionUtils.setNeverAskPermission(getApplication(), permissions[index], true);
                }
            }
        }

        new StringBuilder().append("onRequestPermissionsResult: Location ").append(locationGranted);
        new StringBuilder().append("onRequestPermissionsResult: Notification ").append(notificationsGranted);
        // Verified only when every requested permission was granted
        boolean verified = true;
        // Any single denial makes verified false; for results granted and denied the view model
        // receives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                verified = false;
            }
        }
        // Start permission verification
        appStartViewModel.getVerifyState().setValue(verified);
    }

    /**
     * Returns true only when the entry at index equals PERMISSION_GRANTED; an empty results array
     * returns false without reading the index.
     */
    private boolean verifyPermissionRequestResult(String[] mandatoryPermissions, int[] grantResults, int index) {
        boolean locationGranted = false;
        String permission = mandatoryPermissions[index];
        if (grantResults.length > 0) {
            new StringBuilder().append("onRequestPermissionsResult: ").append(permission).append(" grant ").append(grantResults[index]);
            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                locationGranted = true;
            } else {
                locationGranted = false;
            }
        }
        return locationGranted;
    }

    @Override
    public void onResume() {
        // Runs on every return to the activity. A back press during registration sends step 9 on
        // every resume, since registrationPending is not cleared; the first resume of this view
        // model enables force login and starts at step 1; later resumes only reset the loading
        // state of the splash screen. The immediate-update check follows in all cases.
        super.onResume();
        // Init brightness helper
        BrightnessHelper.getInstance().storeOriginalBrightness(this);
        // Check if user has pressed back button during registration
        if(registrationPending!= null && registrationPending){
            appStartViewModel.getNavigation().setValue(9);
        }else if (!appStartViewModel.isForceLogin()) {
            // Enable force login flag
            appStartViewModel.enableForceLogin();
            appStartViewModel.getNavigation().setValue(1);
        } else {
            // Re-activate the splash fragment if it is the current one
            FragmentManager manager = getSupportFragmentManager();
            String tag = appStartViewModel.getFragmentTag();
            if (tag != null && !tag.equals("noneFragment")) {
                Fragment fragment = manager.findFragmentByTag(tag);
                // Only the splash fragment gets setLoading(true) again; other screens keep their
                // state.
                if (fragment instanceof SheetFragment && tag.equals("splash")) {
                    ((SheetFragment) fragment).setLoading(true);

                }
            }
        }
        checkImmediateUpdate();
    }

    @Override
    protected void onStart() {
        // onStart runs before every onResume, so MilafenLayer.init has been called by the time
        // step 1 reaches initWithRegion.
        super.onStart();
        DarkModeUtils.isDarkMode();
        MilafenLayer.init(this);
        LanguageUpdater.wrapContext(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clearing isActive makes a pending finishDelayed callback skip finish after destruction.
     */
    @Override
    protected void onDestroy() {
        // UI handling is stopping
        isActive = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity result with the login email
        if (requestCode == 819) {
            // Only request code 819 is handled. RESULT_OK marks the user logged in and, with a
            // non-empty email extra, stores it as the login id and moves to step 13, the manual
            // login; without one the step stays unchanged. Any other result marks the user not
            // logged in.
            switch (resultCode) {
                case RESULT_OK:
                    appStartViewModel.getLoggedIn().setValue(true);
                    // Check data
                    if (data != null) {
                        String userId = data.getStringExtra("email");
                        if (userId != null && !userId.isEmpty()) {
                            appStartViewModel.setLoginId(userId);
                            appStartViewModel.getNavigation().setValue(13);
                        }
                    }
                    break;

                default:
                    appStartViewModel.getLoggedIn().setValue(false);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as step 2 in handleStateUpdate, see this
        // intent; no step is set here, so its extras take effect only if step 2 runs again.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            new StringBuilder().append("onNewIntent: ").append(extras);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public synchronized void onBackPressed(){

        // Back first undoes a pending user change by restoring the saved push token. With no
        // fragments it behaves as default back. Otherwise refresh is called on the current
        // SheetFragment, and the activity is left only when getProgressVisible holds true.
        // Example: on the login screen with progress visible false, back refreshes login and
        // stays.
        try {
            FragmentManager manager = getSupportFragmentManager();
            if(changingUser) {
                changingUser = false;
                if(!storedLoginValue.isEmpty()) {
                    MilaFen.getInstance().getConsumerSession().setPushToken(storedLoginValue);
                }
            }
            List<Fragment> fragmentList = manager.getFragments();
            new StringBuilder().append("amount of fragments in manager ").append(fragmentList.size()).append(" :");
            for (Fragment fragment: fragmentList) {
                new StringBuilder().append(fragment.getTag()).append(" isVisible ").append(fragment.isVisible());
            }

            if (fragmentList.isEmpty()) {
                super.onBackPressed();
                return;
            }
            String tag = appStartViewModel.getFragmentTag();
            // Check for main dialog
            if (tag != null && !tag.equals("noneFragment")) {
                Fragment current = manager.findFragmentByTag(tag);
                if (current instanceof SheetFragment) {
                    new StringBuilder().append("onBackPressed, tag: ").append(tag);
                    // Go back to previous fragment
                    ((SheetFragment)current).refresh();
                }
            } else {
                Log.e("AppStart", "current fragment is null..");
            }
            // Allow exit only when the view model permits it
            if(Boolean.TRUE.equals(appStartViewModel.getProgressVisible().getValue())){
                super.onBackPressed();
            }

        } catch (Exception e) {
            Log.e("AppStart", "Exception in back", e);
        }
    }
    /**
     * Finish this activity after a short delay
     */
    public void finishDelayed() {
        // Posted to the main looper, so finishIfActive runs on the UI thread 500 ms later, after
        // MainActivity has been started.
        new Handler(getMainLooper()).postDelayed(this::finishIfActive, 500);
    }
}
