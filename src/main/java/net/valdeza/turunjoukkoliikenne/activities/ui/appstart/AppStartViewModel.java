package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.MilaFen;
import config.FeatureFlags;
import app.model.Response2;
import app.barcode3.NetworkWaiter;
import app.barcode3.PinLockManager;
import app.prefs.ProfileSource;
import app.prefs.ResultCallback;
import app.prefs.VirtualConsumerManager;
import app.ui.Selection;
import app.crypto.AnalyticsEvents;
import app.crypto.ConsumerFields;
import app.crypto.JsonHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds start and login state for the activity scope, so every start-up fragment that obtains it
 * through the activity's ViewModelProvider sees the same LiveData. Step and navigation values are
 * plain integers that observers switch on.
 */
public class AppStartViewModel extends ViewModel {

    private static final String TAG = "AppStartViewModel";
    /**
     * Used to observe the current step of the start/login sequence (welcome, loading, error, etc.).
     */
    private MutableLiveData<Integer> step;

    /**
     * Used to observe which page the start sequence should navigate to.
     */
    private MutableLiveData<Integer> navigation;

    private MutableLiveData<String[]> lastResult;

    private MutableLiveData<List<String>> retryAvailable;

    private MutableLiveData<List<String>> accounts;

    private MutableLiveData<Boolean> verifyState;

    /**
     * Used to observe first start state of the application.
     */
    private MutableLiveData<Boolean> firstStartState;

    /**
     * Used to observe login state of the user.
     */
    private MutableLiveData<Boolean> loggedIn;

    /**
     * Used to observe if auto login is enabled.
     */
    private MutableLiveData<Boolean> autoLoginEnabled;

    private MutableLiveData<Selection> loginInfo;

    private MutableLiveData<List<String>> phoneList;

    /**
     * Used to observe the result of the last login request.
     */
    private MutableLiveData<Response2> sessionResult;

    private MutableLiveData<Integer> virtualMode;

    private MutableLiveData<ArrayList<String>> smsOptions;

    private MutableLiveData<Boolean> needSmsVerify;

    /**
     * Used to contain the phone number after a set/verify session update is complete.
     */
    private MutableLiveData<String> phoneNumber;

    private MutableLiveData<Response2> otpResult;

    private boolean active;

    private MutableLiveData<String> navigationTarget;

    /**
     * Used to manage the progress visibility on the fragments.
     * Defaults to false (hidden) when initialized.
     */
    private MutableLiveData<Boolean> progressVisible;

    /**
     * Error message from a failed network response during login.
     */
    private String errorMessage;

    /**
     * Fallback message used if we can't get a more specific message from the network error.
     */
    private String fallbackMessage;

    /**
     * Cleared when a login result has status 16 or 1, and set to the login selection's title when
     * error code 8193 or 5 is handled.
     */
    private String loginId;

    /**
     * onServerInfoLoaded stores the consumer language here, or the current app language when the
     * consumer language is empty.
     */
    private String userName;

    /**
     * Stores the current fragment being viewed for back press navigation.
     */
    private String fragmentName;

    /**
     * Set only through enableForceLogin; nothing in this class resets it to false.
     */
    private boolean forceLogin;

    private NetworkWaiter loginHelper;

    ConsumerFields parser = new ConsumerFields();

    /**
     * One callback instance is reused by every login request, so results of every login type pass
     * through onConnectionResult.
     */
    private final ResultCallback loginCallback = response -> AppStartViewModel.this.onConnectionResult(response);

    /**
     * Maintains the state for the login attempt.
     * 0 = No active login attempts.
     * 1 = sign in started/in process
     */
    private int signInState;
    /**
     * Stays "noneFragment" until a fragment sets it. VirtualConsumerFragment compares it with its
     * own tag before reacting to step changes.
     */
    private String fragmentTag;
    // Set when auto-login was skipped and the login page is shown instead.
    private boolean autoLoginSkipped;

    /**
     * ViewModel initialization method, sets up default state and values.
     */
    public AppStartViewModel() {
        loginId = "";
        userName = "";
        fragmentName = "noneFragment";
        forceLogin = false;
        loginHelper = null;
        errorMessage = "";
        fallbackMessage = "";
        initLoginHelper();
        autoLoginSkipped = false;
        // getStep creates the LiveData with 0 and this line overwrites it with 3. Navigation is
        // created here too, which isOnCodeScreen relies on when it reads the field directly.
        getNavigation().setValue(0);
        getStep().setValue(3);
        signInState = 0;
        fragmentTag = "noneFragment";
    }

    /**
     * ViewModel termination method, cleans up any used resources.
     */
    @Override
    protected void onCleared() {
        // loginHelper is assigned in the constructor, so it is non-null here.
        loginHelper.stopCheck();
        super.onCleared();
    }

    void setFragmentTag(String tag) {
        this.fragmentTag = tag;
    }

    void onPreferencesLoaded(SharedPreferences prefs) {
        checkFirstStart(prefs);
    }

    void enableForceLogin() {
        this.forceLogin = true;
    }

    void setUserName(String name) {
        this.userName = name;
    }

    String getUserName() {
        return userName;
    }

    boolean isForceLogin() {
        return this.forceLogin;
    }

    boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setFallbackMessage(String fallbackMessage) {
        this.fallbackMessage = fallbackMessage;
    }

    String getFallbackMessage() {
        return fallbackMessage;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    void setLoginId(@NonNull String id) {
        this.loginId = id;
    }

    void setFragmentName(@NonNull String name) {
        this.fragmentName = name;
    }

    String getFragmentName() {
        return fragmentName;
    }

    String getLoginId() {
        return loginId;
    }

    /**
     * Marks that the first start of the application is complete (i.e. don't show welcome again).
     *
     * @param prefs the shared preferences for the application
     */
    private void markFirstStartDone(SharedPreferences prefs) {
        // commit writes synchronously, so the flag is stored before checkFirstStart publishes its
        // result. The boolean that commit returns is ignored.
        prefs.edit().putBoolean("firstStart", false).commit();
    }

    /**
     * Initializes the login helper so that connections will be made when a login is attempted.
     */
    private void initLoginHelper() {
        loginHelper = new NetworkWaiter();
        // The listener drives the step LiveData: 1 when the network check succeeds and 2 when it
        // fails.
        loginHelper.setListener(new NetworkWaiter.StatusListener() {
            @Override
            public void onNetworkReady() {
                getStep().setValue(1);
            }

            @Override
            public void onNetworkFailed() {
                getStep().setValue(2);
            }
        });
        // No check runs from construction; startNetworkCheck is what calls startCheck.
        loginHelper.cancelCheck();
    }

    /**
     * Restarts the network check of the login helper, if there is one.
     */
    void startNetworkCheck() {
        // Copied to a local so the null test and the call use the same reference.
        NetworkWaiter helper = loginHelper;
        if (helper != null) {
            helper.startCheck();
        }
    }

    /**
     * Reads whether this is the first start of the application and marks it as done.
     *
     * @param prefs the shared preferences where the result is stored
     */
    private void checkFirstStart(SharedPreferences prefs) {
        boolean firstStart;
        // A missing key means the app has never started, so the key is written as false and true
        // is reported once. Example: the first launch reports true and every later launch reads
        // false, since nothing here writes true.
        if (prefs.contains("firstStart")) {
            firstStart = prefs.getBoolean("firstStart", false);
        } else {
            markFirstStartDone(prefs);
            firstStart = true;
        }
        getFirstStart().setValue(firstStart);
    }

    /**
     * Retrieve the current step of the start sequence.
     *
     * @return The value of step.
     */
    MutableLiveData<Integer> getStep() {
        if (step == null) {
            step = new MutableLiveData<>();
            step.setValue(0);
        }
        return step;
    }

    /**
     * Getter for the current navigation step
     *
     * @return The current navigation step
     */
    MutableLiveData<Integer> getNavigation() {
        if (navigation == null) {
            navigation = new MutableLiveData<>();
        }
        return navigation;
    }

    MutableLiveData<Selection> getLoginInfo() {
        if (loginInfo == null) {
            // Starts as Selection.empty() rather than null, so readers of the value normally get a
            // selection.
            loginInfo = new MutableLiveData<>(Selection.empty());
        }
        return loginInfo;
    }

    /**
     * Getter for the phone/email list
     *
     * @return The phone list
     */
    MutableLiveData<List<String>> getPhoneList() {
        if (phoneList == null) {
            phoneList = new MutableLiveData<>();
        }
        return phoneList;
    }

    MutableLiveData<List<String>> getAccounts() {
        if (accounts == null) {
            accounts = new MutableLiveData<>();
        }
        return accounts;
    }

    /**
     * The page callback also clears errorMessage, so the page shows no message left over from the
     * aborted attempt.
     */
    void abortLogin() {
        /*
         * We don't care about this result other than that it finished; after finishing, go
         * to load failure page.
         */
        MilaFen.getInstance().logoutIfPossible(this::showErrorPage);
    }

    void abortStart() {
        /*
         * We don't care about this result other than that it finished; after finishing, go
         * to start page.
         */
        MilaFen.getInstance().logoutIfPossible(this::showStartPage);
    }

    MutableLiveData<Boolean> getLoggedIn() {
        if (loggedIn == null) {
            loggedIn = new MutableLiveData<>();
        }
        return loggedIn;
    }

    MutableLiveData<List<String>> getRetryAvailable() {
        if (retryAvailable == null) {
            retryAvailable = new MutableLiveData<>();
        }
        return retryAvailable;
    }

    MutableLiveData<Boolean> getAutoLoginEnabled() {
        if (autoLoginEnabled == null) {
            autoLoginEnabled = new MutableLiveData<>();
        }
        return autoLoginEnabled;
    }

    boolean hasSavedUser() {
        return MilaFen.getInstance().isServerInfoAvailable();
    }

    MutableLiveData<ArrayList<String>> getSmsOptions() {
        if (smsOptions == null) {
            smsOptions = new MutableLiveData<>();
        }
        return smsOptions;
    }

    MutableLiveData<Boolean> getVerifyState() {
        if (verifyState == null) {
            verifyState = new MutableLiveData<>();
        }
        return verifyState;
    }

    MutableLiveData<String> getPhoneNumber() {
        if (phoneNumber == null) {
            phoneNumber = new MutableLiveData<>();
        }
        return phoneNumber;
    }

    MutableLiveData<String[]> getLastResult() {
        if (lastResult == null) {
            lastResult = new MutableLiveData<>();
        }
        return lastResult;
    }

    MutableLiveData<Boolean> getFirstStart() {
        if (firstStartState == null) {
            firstStartState = new MutableLiveData<>();
        }
        return firstStartState;
    }

    /**
     * Handles login attempt results for all login types (PIN/Google).
     *
     * @param response The response data from the login attempt.
     * @return Event handling result for the attempt.
     */
    private boolean onConnectionResult(@NonNull Response2 response) {
        // Every login result clears errorMessage and resets the PIN lock timestamp before the raw
        // response is published on sessionResult.
        errorMessage = "";
        PinLockManager.getInstance().resetTimeStamp();
        getSessionResult().setValue(response);
        // Statuses 16 and 1 clear loginId and go through routeResult, which diverts to navigation
        // 8 when auto-login is blocked. Other statuses go straight to handleResponse. Both paths
        // leave signInState at 0, which releases the guard in attemptLogin.
        switch (response.getStatusCode()) {
            case 16:
            case 1:
                setLoginId("");
                signInState = 0;
                routeResult(response);
                break;
            default:
                handleResponse(response);
        }
        return true;
    }

    void loadSession() {
        // Load consumer session into memory at the start
        MilaFen.getInstance().getConsumerSession().fetchConsumerFields(this::onSessionUpdate);
    }

    void fetchServerInfo() {
        autoLoginSkipped = false;
        MilaFen.getInstance().fetchServerAndShopInfo(this::onServerInfoLoaded, null);
    }

    MutableLiveData<Response2> getSessionResult() {
        if (sessionResult == null) {
            sessionResult = new MutableLiveData<>();
        }
        return sessionResult;
    }

    MutableLiveData<Boolean> getNeedSmsVerify() {
        if (needSmsVerify == null) {
            needSmsVerify = new MutableLiveData<>();
        }
        return needSmsVerify;
    }

    MutableLiveData<Response2> getOtpResult() {
        if (otpResult == null) {
            otpResult = new MutableLiveData<>();
        }
        return otpResult;
    }

    MutableLiveData<String> getNavigationTarget() {
        if (navigationTarget == null) {
            navigationTarget = new MutableLiveData<>();
        }
        return navigationTarget;
    }

    MutableLiveData<Integer> getVirtualMode() {
        if (virtualMode == null) {
            virtualMode = new MutableLiveData<>();
            virtualMode.setValue(0);
        }
        return virtualMode;
    }

    /**
     * Retrieve the value for the progress bar visibility.
     *
     * @return MutableLiveData<Boolean> The value of progressVisible
     */
    MutableLiveData<Boolean> getProgressVisible() {
        if (progressVisible == null) {
            progressVisible = new MutableLiveData<>();
            progressVisible.setValue(false);
        }
        return progressVisible;
    }

    String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * Check the result of session info result and navigate to login if needed
     *
     * @param response The response data from the consumer fields.
     * @return Event handling result for the attempt.
     */
    private boolean onSessionUpdate(@NonNull Response2 response) {
        errorMessage = "";  //Clear and reset error message here to allow getting the most recent message.
        if (!response.isAccepted()) {
            // The message is kept only on rejection and only when non-empty. handleResponse may
            // still replace it, for example with fallbackMessage for error codes 8193 and 5.
            if (response.getType().getMessage() != null && !response.getType().getMessage().isEmpty()) {
                errorMessage = response.getType().getMessage();
            }
        }
        handleResponse(response);
        return true;
    }

    private void handleResponse(@NonNull Response2 response) {
        // Every handled response ends the sign-in attempt, so attemptLogin can run again.
        signInState = 0;
        ProfileSource profile;
        switch (response.getStatusCode()) {
            case 16:
                if (MilaFen.getInstance().getConsumerSession().isOfflineMode()) {
                    MilaFen.getInstance().setOfflineMode(false);
                }
                // For status 16, SMS verification takes priority over the logged-in navigation.
                // When neither applies, navigation is left unchanged.
                // loggedIn holds the lost-password flag (UserPreferences reads it as isLostPasswordUsed):
                // such a login goes on to change the password (15).
                getLoggedIn().setValue(MilaFen.getInstance().getConsumerSession().isLostPasswordUsed());
                profile = MilaFen.getInstance().getConsumerSession().getProfile();
                if (profile != null && profile.getOptions().contains("smsverify")) {
                    showSmsVerify(profile);
                } else if (getLoggedIn().getValue() == Boolean.TRUE) {
                    getNavigation().setValue(15);
                }
                break;
            case 1:
                // Setting a copy re-notifies loginInfo observers with a new instance, even though
                // the content is the same.
                getLoginInfo().setValue(Selection.copyOf(getLoginInfo().getValue()));
                if (MilaFen.getInstance().getConsumerSession().isOfflineMode()) {
                    MilaFen.getInstance().setOfflineMode(false);
                }
                profile = MilaFen.getInstance().getConsumerSession().getProfile();
                // For status 1 the order is SMS verification, then a required profile (navigation
                // 19), then the logged-in check. The first match returns.
                if (profile != null) {
                    if (profile.getOptions().contains("smsverify")) {
                        showSmsVerify(profile);
                        return;
                    } else if (profile.isRequired()) {
                        getNavigation().setValue(19);
                        return;
                    }
                }

                boolean isLoggedIn = MilaFen.getInstance().getConsumerSession().isLostPasswordUsed();
                getLoggedIn().setValue(isLoggedIn);
                if (getLoggedIn().getValue() == Boolean.TRUE) {
                    getNavigation().setValue(15);
                } else if (canProceedLogin()) {
                    if (getAutoLoginEnabled().getValue() == Boolean.TRUE) {
                        getNavigation().setValue(-2);
                    } else {
                        getNavigation().setValue(16);
                    }
                } else if (getLoginInfo().getValue() != null && getLoginInfo().getValue().isValid()) {
                    MilaFen.getInstance().setConsumerVerified(false);
                }
                break;
            default:
                if (response.getType().getMessage() != null && !response.getType().getMessage().isEmpty()) {
                    errorMessage = response.getType().getMessage();
                }
                // Error code 1 sets step 1 and 8194 navigates to 3. Codes 8193 and 5 go to step -1
                // with the fallback message, and any other code navigates to 17 and then 7.
                switch (response.getErrorCode()) {
                    case 1:
                        getStep().setValue(1);
                        break;
                    case 8194:
                        getNavigation().setValue(3);
                        break;
                    default:
                        Log.e(TAG, "error code : " + response.getErrorCode());
                        if (response.getErrorCode() == 8193 ||
                                response.getErrorCode() == 5) {
                            if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                                MilaFen.getInstance().restoreVirtualLogin();
                            } else {
                                MilaFen.getInstance().clearOtp();
                            }
                            // The fallback message replaces any message taken from the response
                            // above.
                            errorMessage = fallbackMessage;
                            if (getLoginInfo().getValue() != null) {
                                setLoginId(getLoginInfo().getValue().getTitle());
                            }
                            getStep().setValue(-1);
                        } else {
                            // setValue dispatches each value to active observers before returning,
                            // so an active observer sees 17 and then 7. An observer that becomes
                            // active later sees only 7.
                            getNavigation().setValue(17);
                            getNavigation().setValue(7);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the error message and returns to the start page.
     *
     * @return ResultCallback value
     */
    private boolean showStartPage() {
        errorMessage = "";
        getNavigation().setValue(-1);
        return true;
    }

    /**
     * Clears the error message and shows the login error page.
     *
     * @return Event handling result for the attempt.
     */
    private boolean showErrorPage() {
        errorMessage = "";
        getNavigation().setValue(7);
        return true;
    }

    private boolean onServerInfoLoaded(Response2 response) {
        errorMessage = "";
        // A null response is handled the same as error code 1.
        if (response == null || response.getErrorCode() == 1) {
            getStep().setValue(1);
            return false;
        }
        if (response.getStatusCode() == 1) {
            String language = MilaFen.getInstance().getConsumerSession().getConsumerLanguage();
            if (language.isEmpty()) {
                language = MilaFen.getInstance().getCurrentLanguage();
            }
            setUserName(language);
            getNavigation().setValue(5);
        } else {
            Log.e(TAG, "Failed to get server info for welcome page.");
            if (response.getType().getMessage() != null && !response.getType().getMessage().isEmpty()) {
                errorMessage = response.getType().getMessage();
            }
            // Navigation 16 is reached only when server info exists, a session is stored, no
            // virtual consumer is in use, the token is valid and canProceedLogin passes. When
            // canProceedLogin fails, navigation is set to 10; every other failure sets step 1.
            if (!MilaFen.getInstance().isServerInfoAvailable()) {
                getStep().setValue(1);
            } else if (MilaFen.getInstance().getConsumerSession().hasStoredSession()) {
                if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                    if (MilaFen.getInstance().getConsumerSession().hasValidToken()) {
                        if (canProceedLogin()) {
                            getNavigation().setValue(16);
                        }
                    } else {
                        getStep().setValue(1);
                    }
                } else {
                    getStep().setValue(1);
                }
            } else {
                getStep().setValue(1);
            }
        }
        // Returns false on every path.
        return false;
    }

    /**
     * Handles the result of a phone number update.
     */
    private boolean onPhoneUpdated(@NonNull Response2 response) {
        errorMessage = "";
        if (response.getStatusCode() == 1) {
            // If parsing throws before optionsList is assigned, the default keeps it empty, so
            // needSmsVerify becomes false and the phone becomes null.
            JSONObject json = new JSONObject();
            JSONArray optionsList = new JSONArray();
            String phone;
            try {
                json = response.getJson();
                optionsList = parser.getRegistrationPending(json);
                phone = parser.getTelephone(json);
            } catch (JSONException e) {
                e.printStackTrace();
                phone = null;
            }

            getPhoneNumber().setValue(phone);
            List<String> options = JsonHelper.toStringList(optionsList);
            boolean needVerify = options.contains("smsverify");
            getNeedSmsVerify().setValue(needVerify);
        } else if (response.getType().getMessage() != null && !response.getType().getMessage().isEmpty()) {
            errorMessage = response.getType().getMessage();
        }
        return false;
    }

    /**
     * Handles the result of an OTP request.
     *
     * @param response the response of the request
     * @return ResultCallback value
     */
    private boolean onOtpResult(@NonNull Response2 response) {
        errorMessage = "";
        if (!response.isAccepted()) {
            if (response.getType().getMessage() != null && !response.getType().getMessage().isEmpty()) {
                errorMessage = response.getType().getMessage();
            }
        }
        getOtpResult().setValue(response);
        return true;
    }

    void requestOtp(String phone) {
        ResultCallback callback = this::onOtpResult;
        // The SMS code is confirmed as verifyid; the reply is the consumer with what is still pending.
        MilaFen.getInstance().verifyIdentification(callback, phone);
    }

    void setNewPhoneNumber(String phone) {
        // Null, empty or unchanged numbers send no update request. A null current value never
        // matches.
        if (phone == null || phone.isEmpty() || phone.equals(getPhoneNumber().getValue())) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("consumer_str_telephone", phone);
        MilaFen.getInstance().getConsumerSession().updateConsumerFields(this::onPhoneUpdated, data, null);
    }

    void handleGoogleSignIn(GoogleSignInAccount account) {
        if (account != null) {
            // Code 2 marks a Google selection, with the email as title and the ID token as
            // subtitle. attemptLogin uses the code to pick loginWithGoogleToken.
            Selection selection = Selection.create(account.getEmail(), account.getIdToken(), 2);
            getLoginInfo().setValue(selection);
            getNavigation().setValue(6);
        } else {
            Log.e(TAG, "handleSignInResult: Google login failed!");
        }
    }

    private void showSmsVerify(ProfileSource profile) {
        if (profile != null) {
            // Navigation 11 is set even when profile is null, and smsOptions is then left
            // unchanged.
            ArrayList<String> options = MilaFen.getInstance().getConsumerSession().getProfile().getOptions();
            getSmsOptions().setValue(options);
        }
        getNavigation().setValue(11);
    }

    boolean isAccountListEmpty() {
        List<String> list = getAccounts().getValue();
        // A list that was never set (null) counts as not empty. Only a list that was set and is
        // empty returns true.
        return list != null && list.isEmpty();
    }

    boolean canProceedLogin() {
        // Auto-login or a ready consumer allows login. Otherwise navigation 10 is set as a side
        // effect before returning false.
        if (getAutoLoginEnabled().getValue() == Boolean.TRUE) {
            return true;
        }
        if (MilaFen.getInstance().isConsumerReady()) {
            return true;
        }
        getNavigation().setValue(10);
        return false;
    }

    boolean isAutoLoginSkipped() {
        return autoLoginSkipped;
    }

    private void routeResult(@NonNull Response2 response) {
        if (MilaFen.getInstance().getConsumerSession().isAutoLoginBlocked()) {
            getNavigation().setValue(8);
        } else {
            handleResponse(response);
        }
    }

    public String getLoginInfoId() {
        Selection selection = getLoginInfo().getValue();
        if (selection != null) {
            return selection.getTitle();
        } else {
            return "";
        }
    }

    private void autoLogin(boolean isLoggedIn) {
        if (MilaFen.getInstance().getConsumerSession().hasStoredSession()) {
            // attemptLogin passes the auto-login flag as isLoggedIn. When that flag is false and a
            // refresh is due, no request is sent and navigation goes to 16 with autoLoginSkipped
            // set. Otherwise the stored session logs in with an empty id and secret.
            if (!isLoggedIn && MilaFen.getInstance().shouldRefreshSession()) {
                autoLoginSkipped = true;
                signInState = 0;
                getNavigation().setValue(16);
            } else {
                HashMap<String, String> versions = AnalyticsEvents.buildReferenceMap("login", "Auto-login");
                MilaFen.getInstance().sendLoginRequest(loginCallback, "", "", versions);
            }
        } else {
            signInState = 0;
            getNavigation().setValue(7);
        }
    }

    private void loginWithOtp(Selection selection, boolean isLoggedIn) {
        if (selection.isValid()) {
            // Analytics parameters are attached only when the flag from attemptLogin is true;
            // otherwise null is sent.
            HashMap<String, String> versions = null;
            if (isLoggedIn) {
                versions = AnalyticsEvents.buildReferenceMap("login", "Login after otp fail");
            }
            MilaFen.getInstance().sendLoginRequest(loginCallback, selection.getTitle(), selection.getSubtitle(), versions);
        } else {
            signInState = 0;
            getNavigation().setValue(7);
        }
    }

    private void loginWithGoogleToken(Selection selection, boolean isLoggedIn) {
        if (selection.isValid()) {
            HashMap<String, String> versions = null;
            if (isLoggedIn) {
                versions = AnalyticsEvents.buildReferenceMap("login", "Login after otp fail");
            }
            MilaFen.getInstance().getConsumer(loginCallback, selection.getTitle(), selection.getSubtitle(), "google", versions);
        } else {
            signInState = 0;
            getNavigation().setValue(7);
        }
    }

    boolean isOnCodeScreen() {
        // navigation is created in the constructor, so reading the field directly cannot throw.
        return navigation.getValue() != null && navigation.getValue() == 9;
    }

    /**
     * synchronized makes the check and set of signInState atomic across threads. signInState stays
     * 1 only while a request is in flight, and every branch that sends nothing resets it to 0.
     */
    synchronized void attemptLogin() {
        /*
         * Prevent signing in a second time if one is already ongoing.
         */
        if (signInState == 1) {
            return;
        }
        if (!hasSavedUser()) {
            signInState = 0;
            getNavigation().setValue(3);
            return;
        }
        signInState = 1;

        //get state here
        Selection selection = getLoginInfo().getValue();
        autoLoginSkipped = false;
        boolean isAutoLogin = getAutoLoginEnabled().getValue() == Boolean.TRUE;

        boolean virtualLoginActive = VirtualConsumerManager.getInstance().isVirtualConsumerInUse();
        // The selection code picks the login type: 1 is OTP and 2 is a Google token. Any other
        // code, or a null selection, falls to auto-login unless a virtual consumer is in use.
        if (selection != null && selection.getCode() == 1) {
            loginWithOtp(selection, isAutoLogin);
        } else if (selection != null && selection.getCode() == 2) {
            loginWithGoogleToken(selection, isAutoLogin);
        } else if (!virtualLoginActive) {
            autoLogin(isAutoLogin);
        } else {
            signInState = 0;
            // With a virtual consumer in use no request is sent here. Navigation is 14 for
            // auto-login; otherwise it is 13 or 7, depending on the HIDE_VIRTUAL_LOGIN flag.
            if (isAutoLogin) {
                getNavigation().setValue(14);
            } else {
                if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")) {
                    getNavigation().setValue(13);
                } else {
                    getNavigation().setValue(7);
                }
            }
        }
    }

    /**
     * Navigates back to the stored fragment, if there is one.
     *
     * @return true if a fragment to navigate to was set
     */
    boolean navigateToFragment() {
        String name = getFragmentName();
        // "noneFragment" is the constructor's marker for no stored fragment.
        if (!name.equals("noneFragment")) {
            getNavigationTarget().setValue(name);
            return true;
        }
        return false;
    }
}
