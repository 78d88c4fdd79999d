/*
 * Keeps the consumer's transaction list in LiveData and schedules its own refreshes on the main
 * looper. Construction posts a reinitialization that shows the cached transactions. It then forces
 * a server and shop info fetch after a delay based on the age of the cached shop info, and that
 * fetch's result starts the same init step again. Each transaction response, and each cached
 * response loaded, feeds scheduleNextUpdate. That method picks the earliest product time boundary
 * and hands it to postTransactionsRequest, which keeps a single pending request in requestState
 * and pendingRequest. stop, setSuspended and onCleared set the stopped and cleared flags that the
 * scheduling steps check before doing work.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.MilaFen;
import app.barcode3.FormatUtils;
import app.barcode3.UrlFetchTask;
import app.callback.ItemFilter;
import app.crypto.AnalyticsEvents;
import app.crypto.Clock;
import app.http4.ResponseCache;
import app.http4.WebServiceCache;
import app.model.BoughtProduct;
import app.model.ProductCatalog;
import app.model.Response2;
import app.prefs.Preferences;
import app.prefs.ResultCallback;
import app.status.ResponseStatusParser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TransactionViewModel extends ViewModel  {
    static final String TAG = "MainActivityVM";

    /**
     * Created lazily by its getter, like the other LiveData fields below. Read them through the
     * getters, because the fields stay null until first requested.
     */
    private MutableLiveData<Response2> responseData;
    private MutableLiveData<Boolean> errorEvent;
    private MutableLiveData<RequestState> requestState;
    private MutableLiveData<Response2> loginResponse;
    private MutableLiveData<Boolean> alertsUpdated;
    
    /**
     * Set true by startUpdate and false by handleTransactionResponse. While it is true,
     * scheduleNextUpdate schedules nothing. It is read and written only through the synchronized
     * accessors below.
     */
    private boolean requestInProgress = false;

    // Loads the cached transactions shortly after creation
    public TransactionViewModel() {
        initHandler.postDelayed(createReinitRunnable(), 1000L);
    }

    private synchronized boolean isRequestInProgress() {
        return requestInProgress;
    }
    
    private synchronized void setRequestInProgress(boolean requestInProgress) {
        this.requestInProgress = requestInProgress;
    }

    /**
     * Set in onCleared and never reset, unlike stopped, which resume clears. It ends the alerts,
     * forced refresh, retry and 15 s fallback paths for good.
     */
    private boolean cleared = false;

    public void setFastLoginEnabled(Boolean enabled) {
        fastLoginEnabled = enabled;
    }

    /**
     * Goes through postTransactionsRequest, so it is ignored while stopped, or when a request is
     * already due sooner than 200 ms from now.
     */
    void scheduleQuickRequest( final String reason) {
        postTransactionsRequest(200L, reason);
    }

    /**
     * Clears requestState so the next postTransactionsRequest is not compared against a cancelled
     * deadline. Sets stopped so later scheduling returns early until resume. A forced refresh
     * already posted by scheduleInitRequests sits on its own Handler, which this does not touch.
     */
    public void stop() {
        mainHandler.removeCallbacks(pendingRequest);
        getRequestState().setValue(null);
        initHandler.removeCallbacksAndMessages(null);
        stopped = true;
    }

    @Override
    protected void onCleared()  {
        cleared = true;
        stop();
        mainHandler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
        super.onCleared();

    }

    /**
     * Only clears the flag and schedules nothing, so the next request must come from a caller such
     * as scheduleQuickRequest.
     */
    public void resume() {
        stopped = false;
    }

    /**
     * Uses the same flag as stop and resume, but does not cancel anything already posted.
     */
    void setSuspended(boolean suspended) {
        stopped = suspended;
    }

    public MutableLiveData<Response2> getLoginResponse() {
        if (loginResponse == null) {
            loginResponse = new MutableLiveData<>();
        }
        return loginResponse;
    }

    public MutableLiveData<Response2> getResponseData() {
        if (responseData == null) {
            responseData = new MutableLiveData<>();
        }
        return responseData;
    }

    /**
     * Runs delayed transaction requests, plus the alert notifications posted by AlertsFetchTask,
     * which is why it is package-visible.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The one delayed transaction request currently posted, kept so that a request due sooner can
     * cancel it.
     */
    private Runnable pendingRequest;
    /**
     * Schedules startUpdate(reason) after delay. Nothing happens while stopped, with an invalid
     * OTP, or with no logged-in user.
     */
    private void postTransactionsRequest(long delay, final String reason) {
        Log.d(TAG, "postTransactionsRequest with delay " + delay);

        if (stopped)
        {
            return;
        }

        // An invalid OTP triggers a refresh and drops this request. It is posted again once the
        // refresh leaves a valid OTP.
        if (!MilaFen.getInstance().getConsumerSession().isOtpValid())
        {
            Log.e(TAG, "OTP is broken when reloading transactions");
            MilaFen.getInstance().getConsumerSession().autoLogin(response -> retryAfterLogin(delay, reason));
            return;
        }

        if (!MilaFen.getInstance().getConsumerSession().hasLoginUser())
        {
            Log.e(TAG, "No user exists when reloading transactions!");
            return;
        }

        // With no stored request, the current due time counts as one hour from now. Any delay
        // under an hour is therefore scheduled, and longer ones are dropped.
        final long delta = 60 * 60 * 1000L;

        long thisStartTime = Clock.getInstance().currentTime();
        long newTime = thisStartTime + delay;
        long oldTime = thisStartTime + delta;

        long thisDelay = delay;

        String thisReason = reason;

        // A stored request with a tag replaces that bound with its own due time, startTime +
        // delay. A force_cache tag is carried into the new request in place of the given reason. A
        // request stored with a null reason has a null tag and is ignored.
        RequestState requestState = getRequestState().getValue();
        if (requestState != null)
        {
            if (requestState.tag != null)
            {
                if (requestState.tag.equals("force_cache"))
                    thisReason = "force_cache";
                oldTime = requestState.startTime + requestState.delay;
            }
        }

        // Example: a request stored at time 0 with delay 15000 is due at 15000. A call at 5000
        // with delay 200 is due at 5200 and replaces it. With delay 20000 it would be due at 25000
        // and is only logged. Equal due times are dropped.
        if (newTime < oldTime)
        {
            if (pendingRequest != null)
            {
                mainHandler.removeCallbacks(pendingRequest);
            }
            RequestState newState = new RequestState(thisDelay, thisStartTime, thisReason);
            getRequestState().setValue(newState);

            pendingRequest = createUpdateRunnable( thisReason );
            mainHandler.postDelayed(pendingRequest, delay);
        }
        else
        {
            Log.d(TAG, "Previous transaction ongoing, no need to request again! delay: " + oldTime +
                    " tried : " + newTime);
        }
    }

    
    private Runnable createUpdateRunnable( final String reason)
    {
        Runnable runnable;
        runnable = () -> runUpdate(reason);

        return runnable;
    }

    private void runUpdate( final String reason)
    {
        startUpdate(reason);
    }

    private Runnable createReinitRunnable()
    {
        Runnable runnable;
        runnable = () -> reinitialize();

        return runnable;
    }

    /**
     * Holds only the delayed reinitialization posted by the constructor. stop and onCleared empty
     * it.
     */
    final private Handler initHandler = new Handler(Looper.getMainLooper());
    private boolean fastLoginEnabled = false;
    /**
     * fastLoginPending blocks a second attempt while a query is out. fastLoginDone blocks every
     * attempt after the first callback.
     */
    private boolean fastLoginDone = false;
    private boolean fastLoginPending = false;
    private boolean initialized = false;
    /**
     * Set by stop and setSuspended, cleared by resume. postTransactionsRequest,
     * handleTransactionResponse and scheduleNextUpdate check it.
     */
    private boolean stopped = false;
    
    /**
     * Posts the forced server and shop info refresh after computeInitDelay, on a new main-looper
     * Handler rather than initHandler. Each time that refresh's callback runs, it calls this
     * method again, so the cycle continues until cleared is set.
     */
    private void scheduleInitRequests()
    {
        Handler h = new Handler(Looper.getMainLooper());

        long delay = computeInitDelay();
        h.postDelayed(createForcedRefreshRunnable(), delay);

        onInitScheduled();
    }

    private Runnable createForcedRefreshRunnable()
    {
        Runnable runnable;
        runnable = () -> requestForcedRefresh();

        return runnable;
    }

    private ResultCallback createResponseCallback() {
        ResultCallback callback;

        callback = response -> handleTransactionResponse(response);

        return callback;
    }

    /**
     * Returns false and does nothing once stopped. Only an accept status stores the response,
     * yields a catalog and clears the transaction stamps. Every other status reaches
     * scheduleNextUpdate with a null catalog, which retries in 15 s with force_cache.
     */
    private boolean handleTransactionResponse(Response2 response) {
        if (stopped)
        {
            return false;
        }

        ProductCatalog productsData = null;

        String status = response.getStatus();
        switch (status) {
            case "accept":
                getResponseData().setValue(response);
                productsData = (ProductCatalog) response.getData();
                clearTransactionStamps();
                MilaFen.getInstance().getRemoteLogger().log("received_transactions", "requestProducts status:" + response.getStatus());

                break;
            case "pending":
                break;
            case "reject":
                Log.e(TAG, "callback reject: " + ResponseStatusParser.parse(response).getCode());
                break;
            case "error":
                // Error codes 5 and 30 raise errorEvent. Any other error code is only logged.
                if (response.getErrorCode() == 5) {
                    Log.e(TAG, "onComplete. Invalid login");
                    getErrorEvent().setValue(true);
                } else if (response.getErrorCode() == 30) {
                    Log.e(TAG, "onComplete. Wrong OTP");
                    getErrorEvent().setValue(true);
                }
                Log.e(TAG, "callback reject: " + ResponseStatusParser.parse(response).getCode());
                break;
            default:
                Log.e(TAG, "Error, in middle state.. ? ");
        }

        // Must be cleared before scheduleNextUpdate, which returns without scheduling while a
        // request is in progress.
        setRequestInProgress(false);
        
        scheduleNextUpdate(productsData);

        return true;
    }

    /**
     * Shows the cached transactions, which also schedules the next update from them, and then
     * starts the init cycle.
     */
    private void reinitialize()
    {
        updateFromCache();
        scheduleInitRequests();
    }

    /**
     * Fetches the service info URL without retries and passes the body to parseAlertsAsync. A null
     * URL, or one of three characters or fewer, is skipped.
     */
    void checkLoginToken()
    {
        String url = MilaFen.getInstance().getServiceInfoUrl();
        if (url == null || url.length() <= 3)
        {
            return;
        }
        UrlFetchTask task = new UrlFetchTask(url, jsonString -> parseAlertsAsync(jsonString));
        task.setRetryEnabled(false);
        task.execute();
    }

    /**
     * Runs AlertsFetchTask on a new thread, so the JSON parsing and the alerts cache read happen
     * off the calling thread. Does nothing once cleared, and returns true in both cases.
     */
    private boolean parseAlertsAsync( final String jsonString)
    {

        if (cleared)
        {
            return true;
        }
        Thread thread = new Thread(new AlertsFetchTask(this, jsonString));
        thread.start();
        return true;
    }

    /**
     * Fetches server and shop info without using the cache. Its callback restarts the init cycle
     * through refreshAfterResult.
     */
    private void requestForcedRefresh()
    {

        if (cleared)
        {
            return;
        }
        MilaFen.getInstance().fetchServerAndShopInfo(response -> refreshAfterResult(response), "force_skip_cache");
    }

    /**
     * Runs after autoLogin. Reposts the dropped request with its original delay and reason only if
     * the view model is not cleared and the OTP is now valid; otherwise the request is not
     * retried.
     */
    private boolean retryAfterLogin(long delay, String reason)
    {
        if (!cleared && MilaFen.getInstance().getConsumerSession().isOtpValid())
        {
            postTransactionsRequest(delay, reason);
        }
        return false;
    }

    /**
     * Ignores the response, so any result schedules the next init request.
     */
    private boolean refreshAfterResult(Response2 response)
    {
        scheduleInitRequests();
        return true;
    }

    private static boolean acceptResponse(Response2 response) {
        return true;
    }

    /**
     * Runs at most one fast-login consumer query at a time while enabled. Both callbacks mark it
     * done, so later calls do nothing. Only a rejected result is published to loginResponse.
     */
    public void tryFastLogin() {
        if (fastLoginEnabled && !fastLoginDone && !fastLoginPending) {
            String eventName = AnalyticsEvents.buildReference("login", "MainActivity fastLogin");
            HashMap<String, String> truckInventory = new HashMap<String, String>();
            truckInventory.put("reference", eventName);
            fastLoginPending = true;

            MilaFen.getInstance().queryConsumer(new ItemFilter() {
                @Override
                public boolean accepts(Response2 catalog) {
                    fastLoginDone = true;
                    fastLoginPending = false;
                    return false;
                }

                @Override
                public boolean rejects(Response2 notification) {
                    fastLoginDone = true;
                    fastLoginPending = false;
                    getLoginResponse().setValue(notification);
                    return false;
                }
            }, truckInventory, "force_skip_cache", false);
        }

    }

    /**
     * Package-visible for AlertsFetchTask and runs on that task's thread. AlertsFetchTask treats a
     * null result as a failed load.
     */
    final JSONObject loadAlerts()
    {
        return WebServiceCache.getInstance().getJson(getAlertsFile());
    }

    private File getAlertsFile()
    {
        return WebServiceCache.getInstance().getFile("alerts.json");
    }

    /**
     * Clears requestState, because the scheduled request is now running, so the next
     * postTransactionsRequest falls back to the one-hour bound. Marks a request in progress until
     * handleTransactionResponse.
     */
    public void startUpdate(String reason) {
        getRequestState().setValue(null);
        setRequestInProgress(true);
        MilaFen.getInstance().getConsumerSession().queryTransactions(createResponseCallback(), AnalyticsEvents.buildReference("user_update", "Transactions update " + reason), reason);
    }

    /**
     * Returns null for null, empty or unparseable input. Parse errors are logged, not rethrown.
     * The full body is logged at debug level.
     */
    final JSONObject parseResponse(String result)
    {
        JSONObject resp = null;
        if (result == null || result.isEmpty())
        {
            return resp;
        }
        Log.d(TAG, "response: " + result);
        try
        {
            resp = new JSONObject(result);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Couldn't parse data as JSON");
        }

        return resp;
    }

    /**
     * Removes every preference named in transaction_stamp_keys, then stores that same set emptied.
     * Runs after each accepted transaction response.
     */
    public void clearTransactionStamps() {

        Preferences p = MilaFen.getInstance().getConsumerSession().getCache();
        Set<String> keys = p.getStringSet("transaction_stamp_keys");
        for (String key : keys)
        {
            Log.d(TAG, "removing key: " + key);
            p.remove(key);
        }

        keys.clear();

        p.putStringSet("transaction_stamp_keys", keys);
    }

    /**
     * Checks server info and discards the outcome, since acceptResponse always returns true.
     */
    public void requestSilentCheck() {
        MilaFen.getInstance().checkServerInfo(resp -> acceptResponse(resp));
    }

    private void onInitScheduled() {
        
    }

    /**
     * Returns 500 ms when shop info must be fetched: no server info, or a cache older than six
     * hours, or a cache timestamp at or after now. Otherwise it returns the time left until the
     * cache is six hours old.
     */
    private long computeInitDelay() {
        final int cacheValidityTime = 1000 * 60 * 60 * 6;

        boolean haveServerInfo = MilaFen.getInstance().isServerInfoAvailable();
        long cacheAge = ResponseCache.getCacheAge("shopinfo");
        long now = Clock.getInstance().currentTime();
        long age = now - cacheAge;

        long delay = 500L;

        boolean needCache = age > cacheValidityTime || age <= 0 || !haveServerInfo;

        if (!needCache)
        {
            // Example: shop info cached two hours ago gives an age of 7,200,000 ms, so delay is
            // 21,600,000 − 7,200,000 = 14,400,000 ms (4 h).
            delay = (cacheAge + cacheValidityTime) - now;
        }

        Log.i(TAG, "Post api init requests after " + delay + " msec");
        return delay;
    }

    /**
     * Publishes the result even when it is null, which clears responseData when no cache exists.
     */
    void updateFromCache() {
        Response2 response = loadCachedResponse();

        getResponseData().setValue(response);
    }

    /**
     * Returns the cached consumer transaction response, or null. A non-null response is published,
     * and its catalog schedules the next update.
     */
    Response2 loadCachedResponse()
    {
        Response2 response = ResponseCache.getCachedConsumerTransaction();

        if (response != null)
        {
            ProductCatalog catalog = (ProductCatalog) response.getData();
            scheduleNextUpdate(catalog);

            getResponseData().setValue(response);
        }
        return response;
    }
    
    private ArrayList extractRules( final ProductCatalog catalog)
    {
        ArrayList rules = new ArrayList();
        if (catalog == null) return rules;

        return BoughtProduct.findActiveProducts(catalog);
    }

    /**
     * Picks when the next transaction request runs and posts it. Without a catalog, it retries in
     * 15 s with force_cache. Otherwise it starts from five hours ahead with cache_rules and lowers
     * that to the earliest positive boundary among the active products.
     */
    private void scheduleNextUpdate(final ProductCatalog catalog)    {
        
        if (stopped)
        {
            return;
        }

        // handleTransactionResponse clears this flag before calling back here, so the response
        // always gets a chance to schedule.
        if (isRequestInProgress()) {
            return;
        }

        if (catalog == null)
        {
            if (cleared) return;

            postTransactionsRequest(15000L, "force_cache");
            return;
        }
        ArrayList rules = extractRules(catalog);

        long transactionTime = catalog.getTimestamp();
        long currentServerTime;

        long serverTime = Clock.getInstance().currentTime();
        long nextRefresh = serverTime + 1000 * 60 * 60 * 5L;
        currentServerTime = serverTime;
        String needFlag = "cache_rules";

        Log.d(TAG, "transactionTime is " + FormatUtils.formatElapsed( transactionTime));
        Log.d(TAG, "currentServerTime is " + FormatUtils.formatElapsed( currentServerTime));

        if (rules != null)
            {
            for (int i = 0; i < rules.size(); i++)
            {
                boolean forceUpdate = false;
                BoughtProduct product = (BoughtProduct) rules.get(i);

                // These times come from the catalog timestamp through the product. Only positive
                // values earlier than the current bound are taken.
                long signatureRefreshTime = product.addValidFromMillis(transactionTime);
                long signatureValidTime = product.addValidUntilMillis(transactionTime);
                long productPictureValid = 0;

                if (product.getLengthSeconds() > 0.0)
                {
                    productPictureValid = product.addLengthMillis(transactionTime);
                }

                long productvalidity = product.getValidFromTime();
                long productVisibility = product.getValidUntilTime();

                // Signature times count only for products that have a valid-until.
                if (product.hasValidUntil())
                {
                    if (signatureRefreshTime > 0 && signatureRefreshTime < nextRefresh)
                    {
                        nextRefresh = signatureRefreshTime;
                        Log.d(TAG, "signatureRefreshTime " + productvalidity + " " + FormatUtils.formatDateShort(signatureRefreshTime));
                        forceUpdate = true;
                    }
                    if (signatureValidTime > 0 && signatureValidTime < nextRefresh)
                    {
                        nextRefresh = signatureValidTime;
                        Log.d(TAG, "signatureValidTime " + productvalidity + " " + FormatUtils.formatDateShort(signatureValidTime));
                        forceUpdate = true;
                    }
                }

                if (productPictureValid > 0 && productPictureValid < nextRefresh)
                {
                    nextRefresh = productPictureValid;
                    Log.d(TAG, "productPictureValid " + productvalidity + " " + FormatUtils.formatDateShort(productPictureValid));
                    forceUpdate = true;
                }

                // The visibility end is only considered when the validity start was not taken
                if (productvalidity > 0 && productvalidity < nextRefresh
                        && (productVisibility <= 0 || productvalidity >= currentServerTime))
                {
                    // Taken when the start is earlier than the current bound and either no
                    // visibility end exists or the start is still ahead. Example: a start 1 h in
                    // the past with a visibility end 2 h ahead goes to the else branch, which
                    // takes the visibility end.
                    nextRefresh = productvalidity;
                    Log.d(TAG, "productvalidity " + productvalidity + " " + FormatUtils.formatDateShort(productvalidity));
                    forceUpdate = true;
                }
                else if (productVisibility > 0 && productVisibility < nextRefresh)
                {
                    nextRefresh = productVisibility;
                    Log.d(TAG, "productvisibility " + productVisibility + " " + FormatUtils.formatDateShort(productVisibility));
                    forceUpdate = true;
                }
                // A single product that lowers the bound makes the whole request skip the cache.
                if (forceUpdate)
                {
                    needFlag = "force_skip_cache";
                }
            }
        }
        
        Log.d(TAG, "next transactions update time is : " + nextRefresh  + " " + FormatUtils.formatDateShort(nextRefresh));
        Log.d(TAG, "now: " + currentServerTime + " " + FormatUtils.formatDateShort(currentServerTime));

        long delay;

        if (nextRefresh > 0)
        {
            delay = nextRefresh - currentServerTime;

            // A boundary already past becomes a 3 s retry. Example: nextRefresh 2 s before now
            // gives −2000, which becomes 3000.
            if (delay <= 0)
            {
                delay = 3000L;
                Log.d(TAG, "next refresh is negative " + (nextRefresh - currentServerTime) + " " + FormatUtils.formatDateShort(nextRefresh));
            }
        }
        else
        {
            delay = 18000L;
        }

        Log.d(TAG, "next transactions update is in " + FormatUtils.formatElapsed(delay));

        // Follows the single-pending-request rule, so it takes effect only if no request is due
        // sooner.
        postTransactionsRequest(delay, needFlag);
    }


    public MutableLiveData<Boolean> getErrorEvent() {

        if (errorEvent == null)
        {
            errorEvent = new MutableLiveData<>();
        }
        return errorEvent;

    }

    /**
     * Starts as null, and a null value means no transaction request is scheduled.
     */
    public MutableLiveData<RequestState> getRequestState()
    {
        if (requestState == null)
        {
            requestState = new MutableLiveData<>();
            requestState.setValue(null);
        }
        return requestState;
    }

    public void postErrorEvent(boolean isTest) {
        getErrorEvent().setValue(isTest);
    }
    
    /**
     * AlertsFetchTask sets it true on the main thread, both when more alerts arrive and when the
     * stored alerts cannot be read.
     */
    public MutableLiveData<Boolean> getAlertsUpdated() {

        if (alertsUpdated == null)
        {
            alertsUpdated = new MutableLiveData<>();
        }
        return alertsUpdated;

    }

    /**
     * Snapshot of the scheduled request. Its due time is startTime + delay, and a null tag makes
     * postTransactionsRequest ignore it.
     */
    static class RequestState implements Serializable {
        RequestState(long delay, long time, final String thisReason) {
            startTime = time;
            this.delay = delay;
            tag = thisReason;
        }

        final long startTime;
        final long delay;
        final String tag;
    }
}
