/*
 * Keeps the consumer's transactions current and self-schedules the next refresh from product
 * validity times. The constructor posts refreshTransactions, which publishes cached data and
 * starts a loop: forceRefresh fetches server info, then onForceRefresh schedules forceRefresh
 * again. Transactions flow through postRequest, then runScheduledRequest, then
 * requestTransactionsUpdate, then handleTransactionStatus, then scheduleNextUpdate, which calls
 * postRequest again. transactionRequestLiveData holds the single pending request. The stopped and
 * disposed flags end the loops. startSessionCheck separately fetches alerts and hands them to
 * AlertsCheckTask.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.MilaFen;
import app.http4.ResponseCache;
import app.http4.WebServiceCache;
import app.callback.ItemFilter;
import app.crypto.AnalyticsEvents;
import app.crypto.Clock;
import app.status.ResponseStatusParser;
import app.model.BoughtProduct;
import app.model.ProductCatalog;
import app.model.Response2;
import app.prefs.Preferences;
import app.prefs.ResultCallback;
import app.barcode3.FormatUtils;
import app.barcode3.UrlFetchTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainViewModel extends ViewModel {

    /**
     * The delay before requesting transactions again when none were received.
     */
    static final long TRANSACTIONS_RETRY_DELAY = 15 * 1000;

    /**
     * 18000 ms. This wait is used only when the computed future time is not positive.
     */
    static final long CONTENT_DELAY = 18000; /* 18 seconds */

    /**
     * Holds the Integer count of new alerts posted by AlertsCheckTask.
     */
    private MutableLiveData newAlertCountLiveData;

    /**
     * The scheduled transactions request, or null while none is pending.
     */
    private MutableLiveData transactionRequestLiveData;
    /**
     * Holds the latest Response2, from the network or from the cache.
     */
    private MutableLiveData transactionLiveData;
    private MutableLiveData fastLoginLiveData;
    private MutableLiveData otpErrorLiveData;
    private MutableLiveData alertsLiveData;
    /**
     * Read and written only through the synchronized accessors below.
     */
    private boolean requestInProgress = false;
    /**
     * Set only in onCleared. It blocks later server refreshes, retries and alert checks.
     */
    private boolean disposed = false;

    private Runnable transactionRequestRunnable;
    /**
     * Shared with AlertsCheckTask for its LiveData posts. It also carries the pending transactions
     * runnable.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries only the startup refresh, so stop can clear it wholesale.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());

    private boolean fastLoginAllowed = false;
    /**
     * fastLoginDone is set after any answer and only reset here at construction, so fastLogin runs
     * at most once per instance.
     */
    private boolean fastLoginDone = false;

    private boolean fastLoginPending = false;
    private boolean syncBlocked = false;
    /**
     * Set by stop and cleared by resumeUpdates. While it is set, status handling and scheduling
     * are skipped.
     */
    private boolean stopped = false;

    public MainViewModel() {
        // The first refresh runs one second after creation.
        refreshHandler.postDelayed(makeRefreshRunnable(), 1000);
    }

    private File getAlertsFile() {
        return WebServiceCache.getInstance().getFile("alerts.json");
    }

    private synchronized boolean isRequestInProgress() {
        return requestInProgress;
    }
    
    /**
     * Rescheduling here makes the server info fetch repeat for as long as the view model lives.
     */
    private boolean onForceRefresh(Response2 response) {
        scheduleInitRequests();
        return true;
    }

    private void forceRefresh() {
        if (!disposed) {
            MilaFen.getInstance().fetchServerAndShopInfo(this::onForceRefresh, "force_skip_cache");
        }
    }

    /**
     * Only "accept" produces a catalog. Every other status leaves result null, so
     * scheduleNextUpdate retries in 15 s. When stopped, it returns false without clearing
     * requestInProgress.
     */
    private boolean handleTransactionStatus(Response2 response) {
        if (stopped) {
            return false;
        }
        ProductCatalog result = null;
        switch (response.getStatus()) {
            case "accept": {
                getTransactionLiveData().setValue(response);
                result = (ProductCatalog)response.getData();
                clearTransactionStamps();
                MilaFen.getInstance().getRemoteLogger().log("received_transactions",
                        "requestProducts status:" + response.getStatus());
                break;
            }
            case "pending": {
                break;
            }
            case "reject": {
                Log.e("MainActivityVM", "callback reject: " + ResponseStatusParser.parse(response).getMessage());
                break;
            }
            case "error": {
                // Error codes 5 and 30 both raise the OTP error flag. Other codes are only logged.
                if (response.getErrorCode() == 5) {
                    Log.e("MainActivityVM", "onComplete. Invalid login");
                    getOtpErrorLiveData().setValue(true);
                }
                else if (response.getErrorCode() == 30) {
                    Log.e("MainActivityVM", "onComplete. Wrong OTP");
                    getOtpErrorLiveData().setValue(true);
                }
                Log.e("MainActivityVM", "callback reject: " + ResponseStatusParser.parse(response).getMessage());
                break;
            }
            default: {
                Log.e("MainActivityVM", "Error, in middle state.. ? ");
                break;
            }
        }

        // Must be cleared first, because scheduleNextUpdate returns early while a request is in
        // progress.
        setRequestInProgress(false);
        scheduleNextUpdate(result);
        return true;
    }

    /**
     * Picks the earliest upcoming product time, capped at now + 5 h, and posts the next request
     * for that moment.
     */
    private void scheduleNextUpdate(ProductCatalog transactions) {
        if (stopped) {
            return;
        }
        if (isRequestInProgress()) {
            return;
        }

        // A missing catalog retries in 15 s and prefers the cache.
        if (transactions == null) {
            if (!disposed) {
                postRequest(TRANSACTIONS_RETRY_DELAY, "force_cache");
            }
            return;
        }
        ArrayList<BoughtProduct> alerts = toAlerts(transactions);

        // 5 h = 18,000,000 ms.
        long defaultDelay = 5 * 60 * 60 * 1000L;
        long backupWait = CONTENT_DELAY; /* 18 seconds */
        long transactionTime = transactions.getTimestamp();
        long currentServerTime = Clock.getInstance().currentTime();
        long future = currentServerTime + defaultDelay;
        Log.d("MainViewModel", "transactionTime is " + FormatUtils.formatElapsed(transactionTime));
        Log.d("MainViewModel", "currentServerTime is " + FormatUtils.formatElapsed(currentServerTime));

        // This stays "cache_rules" only when no product time beats the 5 h cap. Any earlier
        // product time switches it to force_skip_cache.
        String cache = "cache_rules";
        if (alerts != null) {
            for (int i = 0; i < alerts.size(); i++) {
                BoughtProduct p = alerts.get(i);
                // These candidates are derived from the catalog's timestamp, not from the current
                // time.
                long signatureRefresh = p.addValidFromMillis(transactionTime);
                long signatureValid = p.addValidUntilMillis(transactionTime);
                long lifeTime = 0L;
                if (p.getLengthSeconds() > 0) {
                    lifeTime = p.addLengthMillis(transactionTime);
                }
                long startTime = p.getValidFromTime();
                long endTime = p.getValidUntilTime();

                // The two signature times count only for products that have a valid-until time.
                if (p.hasValidUntil()) {
                    if (signatureRefresh > 0 && signatureRefresh < future) {
                        Log.d("MainViewModel", "signatureRefreshTime " + startTime + " " + FormatUtils.formatDateShort(signatureRefresh));
                        future = signatureRefresh;
                        cache = "force_skip_cache";
                    }
                    if (signatureValid > 0 && signatureValid < future) {
                        Log.d("MainViewModel", "signatureValidTime " + startTime + " " + FormatUtils.formatDateShort(signatureValid));
                        future = signatureValid;
                        cache = "force_skip_cache";
                    }
                }
                if (lifeTime > 0 && lifeTime < future) {
                    Log.d("MainViewModel", "productPictureValid " + startTime + " " + FormatUtils.formatDateShort(lifeTime));
                    future = lifeTime;
                    cache = "force_skip_cache";
                }

                // The start time wins when the product has no end time or has not started yet, and
                // continue then skips its end time. For example, with now = 1000, start = 1500,
                // end = 3000 and future = 5000, future becomes 1500.
                if (startTime > 0 && startTime < future && (endTime <= 0 || startTime >= currentServerTime)) {
                    Log.d("MainViewModel", "productvalidity " + startTime + " " + FormatUtils.formatDateShort(startTime));
                    future = startTime;
                    cache = "force_skip_cache";
                    continue;
                }

                if (endTime > 0 && endTime < future) {
                    Log.d("MainViewModel", "productvisibility " + endTime + " " + FormatUtils.formatDateShort(endTime));
                    future = endTime;
                    cache = "force_skip_cache";
                }
            }
        }
        Log.d("MainViewModel", "next transactions update time is : " + future + " " + FormatUtils.formatDateShort(future));
        Log.d("MainViewModel", "now: " + currentServerTime + " " + FormatUtils.formatDateShort(currentServerTime));
        // The delay is in milliseconds. It falls back to 18 s only when future is not positive.
        long seconds = backupWait;
        if (future > 0) {
            seconds = future - currentServerTime;
            // A time already past is retried in 3 s. For example, now = 10000 and future = 9000
            // give -1000, which becomes 3000.
            if (seconds <= 0) {
                Log.d("MainViewModel", "next refresh is negative " + seconds + " " + FormatUtils.formatDateShort(future));
                seconds = 3 * 1000;
            }
        }
        Log.d("MainViewModel", "next transactions update is in " + FormatUtils.formatElapsed(seconds));
        postRequest(seconds, cache);
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object. The full body
     * is logged at debug level.
     */
    final JSONObject parseResponse(String json) {
        JSONObject root = null;
        if (json != null && !json.isEmpty()) {
            Log.d("MainActivityVM", "response: " + json);
            try {
                root = new JSONObject(json);
            }
            catch (Exception e) {
                Log.e("MainActivityVM", "Couldn't parse data as JSON");
            }
        }
        return root;
    }

    /**
     * Nothing is scheduled when stopped, when the OTP is invalid (a repair is started, and the
     * request is posted again once it leaves a valid OTP) or when there is no user. A new request replaces the pending one only if it would fire earlier.
     * With nothing pending the limit is now + 1 h, so delays of an hour or more are dropped.
     */
    private void postRequest(long delay, String cache) {
        Log.d("MainActivityVM", "postTransactionsRequest with delay " + delay);
        if (stopped) {
            return;
        }
        if (!MilaFen.getInstance().getConsumerSession().isOtpValid()) {
            Log.e("MainActivityVM", "OTP is broken when reloading transactions");
            final String retryCache = cache;
            // After auto-login, the same request is posted again, but only if the OTP has become
            // valid.
            MilaFen.getInstance().getConsumerSession().autoLogin(response -> retryAfterLogin(delay, retryCache));
        }
        else if (!MilaFen.getInstance().getConsumerSession().hasLoginUser()) {
            Log.e("MainActivityVM", "No user exists when reloading transactions!");
        }
        else {
            long currentTime = Clock.getInstance().currentTime();
            long tryTime = currentTime + delay;
            // When nothing is pending, the request must fire within one hour to be accepted.
            long nextTry = currentTime + 3600000L;
            TransactionRequest request = (TransactionRequest) getTransactionRequestLiveData().getValue();
            if (request != null && request.trigger != null) {
                // A pending force_cache trigger is carried over to the replacement request.
                if (request.trigger.equals("force_cache")) {
                    cache = "force_cache";
                }
                // The limit becomes the pending request's fire time. For example, a request made
                // at 0 with delay 60000 sets nextTry to 60000. A new delay of 30000 at time 10000
                // gives tryTime 40000, which is earlier, so the pending request is replaced.
                nextTry = request.requestTime + request.delayMillis;
            }

            if (tryTime < nextTry) {
                // The old runnable is removed, so only one scheduled request exists at a time.
                if (transactionRequestRunnable != null) {
                    mainHandler.removeCallbacks(transactionRequestRunnable);
                }

                getTransactionRequestLiveData().setValue(new TransactionRequest(delay, currentTime, cache));
                transactionRequestRunnable = makeRequestRunnable(cache);
                mainHandler.postDelayed(transactionRequestRunnable, delay);

            } else {
                Log.d("MainActivityVM", "Previous transaction ongoing, no need to request again! delay: " +
                        nextTry + " tried : " + tryTime);
            }
        }
    }

    /**
     * Always accepts, and serves as the checkServerInfo callback.
     */
    private static boolean acceptRequest(Response2 response) {
        return true;
    }

    private boolean retryAfterLogin(long delay, String cache) {
        if (!stopped && MilaFen.getInstance().getConsumerSession().isOtpValid()) {
            postRequest(delay, cache);
        }
        // Returns false whether or not a request was posted.
        return false;
    }

    /**
     * Starts a transactions update. Run by the scheduled
     * transactions request.
     */
    private void runScheduledRequest(String cache) {
        requestTransactionsUpdate(cache);
    }

    private synchronized void setRequestInProgress(boolean inProgress) {
        requestInProgress = inProgress;
    }

    /**
     * Posts on a fresh main-looper Handler rather than refreshHandler, so stop does not remove it.
     * forceRefresh checks disposed instead.
     */
    private void scheduleInitRequests() {
        Runnable init = makeInitRunnable();
        long delay = computeInitDelay();
        new Handler(Looper.getMainLooper()).postDelayed(init, delay);
        onInitComplete();
    }

    private void onInitComplete() {

    }

    /**
     * 21,600,000 ms is 6 h. The delay is 500 ms when the cached shop info is older than that, has
     * a non-positive age, or server info is missing. Otherwise it waits until the cache turns 6 h
     * old. For example, cached at 1,000,000 and now 2,000,000 gives a delay of 22,600,000 −
     * 2,000,000 = 20,600,000.
     */
    private long computeInitDelay() {
        long delay = 500;
        boolean shopInfoAvailable = MilaFen.getInstance().isServerInfoAvailable();
        long timeStamp = ResponseCache.getCacheAge("shopinfo");
        long currentTime = Clock.getInstance().currentTime();
        long timeSpan = currentTime - timeStamp;
        if (timeSpan > 21600000L || timeSpan <= 0 || !shopInfoAvailable) {
            delay = 500;
        } else {
            timeStamp += 21600000L;
            delay = timeStamp - currentTime;
        }
        Log.d("MainViewModel", "Post api init requests after " + delay + " msec");
        return delay;
    }

    private Runnable makeInitRunnable() {
        return this::forceRefresh;
    }

    private Runnable makeRefreshRunnable() {
        return this::refreshTransactions;
    }

    private Runnable makeRequestRunnable(String cache) {
        return () -> { runScheduledRequest(cache); };
    }

    private ResultCallback makeStatusCallback() {
        return this::handleTransactionStatus;
    }

    /**
     * Publishes cached transactions first, then starts the server info loop.
     */
    private void refreshTransactions() {
        reloadCachedTransactions();
        scheduleInitRequests();
    }

    /**
     * Returns an empty list for a null catalog.
     */
    private ArrayList toAlerts(ProductCatalog response) {
        ArrayList alerts = new ArrayList<BoughtProduct>();
        if (response != null) {
            alerts = BoughtProduct.findActiveProducts(response);
        }
        return alerts;
    }

    final JSONObject readAlertsJson() {
        return WebServiceCache.getInstance().getJson(getAlertsFile());
    }

    /**
     * Collects the old entries as strings, then counts each new entry that is not among them.
     * Duplicates in the new array are counted each time. For example, old [a] and new [a,b,b] give
     * 2.
     */
    final int countNewAlerts(JSONArray oldArray, JSONArray newArray) {
        Set<String> old = new HashSet<>();
        for (int i = 0; i < oldArray.length(); i++) {
            String code = oldArray.optString(i, "");
            old.add(code);
        }
        int result = 0;
        for (int i = 0; i < newArray.length(); i++) {
            String code = newArray.optString(i, "");
            if (!old.contains(code)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Runs AlertsCheckTask on a new thread. It returns true in every case, including after
     * disposal.
     */
    private boolean checkAlerts(String json) {
        if (disposed) {
            return true;
        }
        Thread thread = new Thread(new AlertsCheckTask(this, json));
        thread.start();
        return true;
    }

    public void startSessionCheck() {
        String resource = MilaFen.getInstance().getServiceInfoUrl();
        // Runs only for a URL longer than three characters. Retries are turned off.
        if (resource != null && resource.length() > 3) {
            UrlFetchTask task = new UrlFetchTask(resource, this::checkAlerts);
            task.setRetryEnabled(false);
            task.execute();
        }
    }

    /**
     * Schedules the next update from the cached catalog, then publishes it. A missing cache
     * schedules nothing.
     */
    Response2 loadCachedTransactions() {
        Response2 response = ResponseCache.getCachedConsumerTransaction();
        if (response != null) {
            scheduleNextUpdate((ProductCatalog)response.getData());
            getTransactionLiveData().setValue(response);
        }
        return response;
    }

    public void fastLogin() {
        // Runs only when allowed, not yet done and not already waiting.
        if (fastLoginAllowed && !fastLoginDone && !fastLoginPending) {
            String eventId = AnalyticsEvents.buildReference(
                    "login", "MainActivity fastLogin");
            HashMap optParams = new HashMap();
            optParams.put("reference", eventId);

            ItemFilter callback = new ItemFilter() {
                @Override
                public boolean accepts(Response2 e) {
                    fastLoginDone = true;
                    fastLoginPending = false;
                    // Both branches finish the attempt. Only a rejection is published.
                    return false;
                }
                @Override
                public boolean rejects(Response2 e) {
                    fastLoginDone = true;
                    fastLoginPending = false;
                    getFastLoginLiveData().setValue(e);
                    return false;
                }
            };
            // Set before the query, so calls made while waiting are ignored.
            fastLoginPending = true;
            MilaFen.getInstance().queryConsumer(callback,
                    optParams, "force_skip_cache", false);
        }
    }

    public MutableLiveData getOtpErrorLiveData() {
        if (otpErrorLiveData == null) {
            otpErrorLiveData = new MutableLiveData();
        }
        return otpErrorLiveData;
    }

    /**
     * Starts as an explicit null, so postRequest sees no pending request until one is scheduled.
     */
    public MutableLiveData getTransactionRequestLiveData() {
        if (transactionRequestLiveData == null) {
            transactionRequestLiveData = new MutableLiveData();
            transactionRequestLiveData.setValue(null);
        }
        return transactionRequestLiveData;
    }

    /**
     * Requests transactions again after a short delay.
     *
     * @param cache the cache option of the request.
     */
    void scheduleRetry(String cache) {
        // A short delay that still goes through postRequest's earliest-wins check.
        postRequest(200L, cache);
    }

    public void resumeUpdates() {
        // Only clears the flag. Nothing is rescheduled here.
        stopped = false;
    }

    public MutableLiveData getAlertsLiveData() {
        if (alertsLiveData == null) {
            alertsLiveData = new MutableLiveData();
        }
        return alertsLiveData;
    }

    public void setFastLoginAllowed(Boolean fastLoginAllowed) {
        this.fastLoginAllowed = fastLoginAllowed;
    }

    public void publishOtpError(boolean value) {
        getOtpErrorLiveData().setValue(value);
    }

    public void stop() {
        // Clearing the pending value lets a later postRequest after resume start from the one-hour
        // limit.
        mainHandler.removeCallbacks(transactionRequestRunnable);
        getTransactionRequestLiveData().setValue(null);
        refreshHandler.removeCallbacksAndMessages(null);
        stopped = true;
    }

    public void validateSession() {
        MilaFen.getInstance().checkServerInfo(MainViewModel::acceptRequest);
    }

    void reloadCachedTransactions() {
        Response2 response = loadCachedTransactions();
        // Publishes the result again, which is null when nothing is cached.
        getTransactionLiveData().setValue(response);
    }

    public void clearTransactionStamps() {
        Preferences preferences = MilaFen.getInstance().getConsumerSession().getCache();
        Set<String> set = preferences.getStringSet("transaction_stamp_keys");
        // Removes each key listed under transaction_stamp_keys, then stores the list emptied.
        for (String key : set) {
            Log.d("MainViewModel", "removing key: " + key);
            preferences.remove(key);
        }
        set.clear();
        preferences.putStringSet("transaction_stamp_keys", set);
    }

    public MutableLiveData getFastLoginLiveData() {
        if (fastLoginLiveData == null) {
            fastLoginLiveData = new MutableLiveData();
        }
        return fastLoginLiveData;
    }

    public MutableLiveData getTransactionLiveData() {
        if (transactionLiveData == null) {
            transactionLiveData = new MutableLiveData();
        }
        return transactionLiveData;
    }

    public void requestTransactionsUpdate(String cache) {
        // Clearing the pending request first means scheduleNextUpdate's postRequest finds nothing
        // pending when the answer arrives.
        getTransactionRequestLiveData().setValue(null);
        setRequestInProgress(true);
        String eventId = AnalyticsEvents.buildReference(
                "user_update", "Transactions update " + cache);

        MilaFen.getInstance().getConsumerSession().queryTransactions(makeStatusCallback(), eventId, cache);
    }

    public MutableLiveData getNewAlertCountLiveData() {
        if (newAlertCountLiveData == null) {
            newAlertCountLiveData = new MutableLiveData();
        }
        return newAlertCountLiveData;
    }

    @Override
    protected void onCleared() {
        // Set first, so callbacks that arrive later bail out.
        disposed = true;
        stop();
        mainHandler.removeCallbacks(transactionRequestRunnable);
        refreshHandler.removeCallbacksAndMessages(null);
        super.onCleared();
    }

    /**
     * Records when a request was scheduled, its delay and its cache option. requestTime +
     * delayMillis is when it fires.
     */
    static class TransactionRequest implements Serializable {

        final long requestTime;
        final long delayMillis;
        final String trigger;

        TransactionRequest(long delayMillis, long requestTime, String trigger) {
            this.requestTime = requestTime;
            this.delayMillis = delayMillis;
            this.trigger = trigger;
        }
    }
}
