/*
 * Acts as a process-wide singleton facade over the backend API. It holds the shop credentials, the
 * URLs, the user agent and the device identity, and it forwards consumer-session work to a
 * UserManager. initialize() must run first to set the static initialized flag and the user agent;
 * initShop() then stores the shop id, password and base URL. Many request methods go through
 * ensureReady, which reloads serverinfo and shopinfo when ResponseCache lacks a fresh copy, and
 * then build an ApiRequest run by an HttpApiTask against getBaseUrl(). Many getters read shop
 * settings straight from ResponseCache, and several login and logout paths broadcast
 * MILAFEN_USER_LOGIN or MILAFEN_USER_LOGOUT locally.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.request.core.RequestBuilder;

import app.account.EmptyResponseParser;
import app.account.JsonRequestBuilder;
import app.account.ParserFactory;

import app.callback.CancelCheck;
import app.callback.ItemFilter;
import app.callback.ProcessListener;

import app.http4.HttpApiTask;
import app.http4.NetworkStatus;
import app.http4.OnlineMonitor;
import app.http4.ResponseCache;
import app.http4.UrlRequestTask;

import app.model.Account;
import app.model.BillingInfo;
import app.model.Checkout;
import app.model.PaymentSettings;
import app.model.ProductCatalog;
import app.model.Response2;
import app.model.UserProfile;
import app.model.purchase.ProductLoader;

import app.prefs.PrefsStore;
import app.prefs.ResultCallback;
import app.prefs.UserManager;
import app.prefs.VirtualConsumerManager;

import app.crypto.Clock;
import app.crypto.DeviceIdentity;
import app.crypto.EndpointConfig;
import app.crypto.LocationFinder;
import app.crypto.RemoteLogger;
import app.crypto.RequestSigner;
import app.crypto.UrlBuilder;

import config.FeatureFlags;

import app.request.ApiRequest;
import app.request.NoPipeRequestQueue;
import app.request.ProductLocation;

import billing.account.ConsumerExternalIds;
import billing.account.PaymentCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class MilaFen {

    /**
     * Receives ensureReady's verdict. ready is true only when fresh server and shop info are
     * cached. r carries the error response on failure or the fetch response after a reload, and it
     * is null on the cached fast path.
     */
    public interface  ReadyCallback {
        void onResult(boolean ready, Response2 r);
    }

    /**
     * Lazily created by getInstance() and static, so every caller shares one set of URLs,
     * credentials and session state.
     */
    private static MilaFen instance;

    /**
     * Base URL for the HttpApiTask requests. It starts empty and is replaced only by a non-empty
     * value through setBaseUrl, which initShop calls.
     */
    private String baseUrl = "";
    private String shopId = "";
    /**
     * Shop password stored by initShop. isConfigured requires it to be non-empty before any
     * getMerchant getter returns a value.
     */
    private String password = "";
    /**
     * Written only through setApiUrl, which ignores empty input. While it stays empty, ensureReady
     * reports not ready and getConsumer answers with a consumerget 8194 response.
     */
    private String apiUrl = "";

    /**
     * Created in initialize(). The device getters and buildDeviceSignature dereference it, so they
     * need initialize() to have run first.
     */
    private DeviceIdentity deviceInfo = null;

    private final PaymentCache paymentCache = new PaymentCache();

    /**
     * Configured by initShop with the user agent and the shop URL. getRemoteLogger and
     * getDebugSettings both return this same object.
     */
    private final RemoteLogger remoteLogger = new RemoteLogger();

    /**
     * Files directory of the Context given to initialize(); it is null before that call.
     */
    private File filesDir;

    /**
     * Empty until initialize() calls storeUserAgent. initShop passes whatever this holds at that
     * moment to remoteLogger.configure.
     */
    private String userAgent = "";
    private String partnerId = null;

    /**
     * A new ConsumerExternalIds is created on each initialize() call and exposed through
     * getStore(). It is null before initialization.
     */
    private ConsumerExternalIds store = null;
    /**
     * Result of resolveLanguage, set in initialize(). getCurrentLanguage recomputes it on every
     * call instead of reusing it.
     */
    private String currentLanguage;

    /**
     * Holds the Context used for broadcasts, permission checks and resource lookups. initialize()
     * sets it, and setContext replaces it only with a non-null value.
     */
    private final ContextHolder contextHolder = new ContextHolder();

    /**
     * Fails fast with a serverinfo 8345 response when the API URL is empty or initialize() has not
     * run. It answers ready at once when fresh serverinfo and shopinfo are cached. Otherwise it
     * fetches both and reports readiness from the fetch callback.
     */
    public void ensureReady(final ReadyCallback cb) {
        // Reads through getInstance() rather than this, so the check always uses the singleton's
        // API URL.
        final String apiUrl = MilaFen.getInstance().getApiUrl();
        if(apiUrl == null || apiUrl.isEmpty()) {
            cb.onResult(false, new Response2("serverinfo", 8345, "APP NOT INITIALIZED!"));
            return;
        }
        if(!initialized) {
            cb.onResult(false, new Response2("serverinfo", 8345, "APP NOT INITIALIZED!"));
            return;
        }

        // reload server and shop info when no fresh copy is cached
        if(!isServerInfoAvailable()) {
            MilaFen.getInstance().checkServerInfo(new ResultCallback() {
                @Override
                public boolean onResponse(Response2 r) {
                    // Readiness is judged from the cache after the fetch, not from r. A reload
                    // that leaves either response missing or stale still reports false, while r is
                    // passed along for the caller to inspect.
                    cb.onResult(MilaFen.this.isServerInfoAvailable(), r);
                    return true;
                }
            });
            return;
        }

        // A null response marks the cached fast path. The callers in this class look at r only
        // when ready is false.
        cb.onResult(true, null);
    }

    /**
     * ProductLoader created in initialize(); getCacheManagerInstance returns null before that
     * call.
     */
    private ProductLoader cacheManager = null;
    /**
     * Client-side language list, seeded by the constructor and replaceable by initialize() or
     * setSupportedLanguages. resolveLanguage and getSupportedLanguages intersect it with the
     * server's list.
     */
    private ArrayList supportedLanguages = new ArrayList();
    /**
     * Created together with the singleton but initialised only when initialize() calls
     * init(context) on it. Most consumer getters and setters here delegate to it.
     */
    private UserManager consumerSession = new UserManager();
    /**
     * PrefsStore whose init() runs inside initialize().
     */
    private PrefsStore requestDispatcher = new PrefsStore();

    /**
     * Set by setErrorCallback or by a non-null callback passed to requestPermission. It receives
     * the permission-rationale responses.
     */
    private ItemFilter errorCallback;
    /**
     * Static flag that initialize() sets to true. While it is false, getInstance logs an error,
     * ensureReady refuses, isConfigured fails and getAppUrl returns "".
     */
    private static Boolean initialized = false;

    /**
     * Seeds the default language list with en, fi, sv and ru. initialize() keeps this list unless
     * it is given a non-null replacement.
     */
    protected MilaFen() {
        supportedLanguages.add("en");
        supportedLanguages.add("fi");
        supportedLanguages.add("sv");
        supportedLanguages.add("ru");
    }

    /**
     * Stores the user agent in two places, this field and HttpApiTask's static user agent, so both
     * always hold the same string.
     */
    private void storeUserAgent(final String agent) {
        this.userAgent = agent;
        HttpApiTask.setUserAgent(agent);
    }

    /**
     * Gate for each getMerchant getter. All five conditions must hold, so before initialize(),
     * before initShop() or before shopinfo is cached those getters return null instead of reading
     * the settings.
     */
    private boolean isConfigured() {
        return MilaFen.initialized && ResponseCache.getCachedShopInfo() != null && getShopId() != null && !getShopId().isEmpty() && getPassword() != null && !getPassword().isEmpty();
    }

    /**
     * Continuation of sendStampedConsumerRequest once ensureReady answers. When not ready, the
     * failure response goes to accepts rather than rejects, so the caller must inspect r.
     */
    private void sendStampedRequest(final ItemFilter resultCallback, final String timestamp, final String ref, final String consumerExternalIdentity, final HashMap params, final String order, boolean readyOk, Response2 r) {
        if (!readyOk) {
            resultCallback.accepts(r);
            return;
        }
        // The caller's filter is handed to the task directly, without the ResultCallback wrapping
        // used by other methods.
        final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), resultCallback);
        final ApiRequest request = new ApiRequest("consumerstamp", ParserFactory.newInfoParser(), ParserFactory.newErrorParser(), timestamp, null);

        request.putParam("id", ref);

        if (consumerExternalIdentity != null) {
            request.putParam("stamper", consumerExternalIdentity);
        }

        // Refreshes the shared cached id before it is read below, so a stamp request without a
        // caller reference carries a new one.
        ApiRequest.refreshCachedId();

        // allow custom reference in request
        if (params != null && !params.containsKey("reference")) {
            request.putParam("reference", ApiRequest.getCachedId());
        }

        request.putParam("action", order);
        request.putParam("login_identity", getConsumerSession().getUserLogin());
        request.putAllParams(params);
        hrc.execute(request);
    }

    /**
     * Broadcasts MILAFEN_USER_LOGIN whether or not the response was accepted, then forwards it.
     */
    private boolean notifyLoginAndCallback(final ResultCallback loginCallback, final Response2 response) {
        final Intent intent = new Intent("MILAFEN_USER_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        loginCallback.onResponse(response);
        // Returns false to the fetchConsumer callback whatever the response was.
        return false;
    }

    /**
     * Shared by logoutIfPossible: broadcast MILAFEN_USER_LOGOUT, then finish the caller's
     * CancelCheck.
     */
    private boolean redirectToLogin(final CancelCheck cb) {
        final Intent intent = new Intent("MILAFEN_USER_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // isCancelled is called only for its effect on the caller's object; its return value is
        // ignored.
        cb.isCancelled();
        return true;
    }

    /**
     * Same broadcast-then-isCancelled sequence as redirectToLogin. It serves as the completion
     * that logoutSilently hands to clearEverything.
     */
    private boolean finalizeLogout(final CancelCheck cb) {
        final Intent intent = new Intent("MILAFEN_USER_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        cb.isCancelled();
        return true;
    }

    /**
     * Completion for logoutWithCallback. It runs the same steps as finalizeLogout and returns true
     * to logoutAndNotify.
     */
    private boolean closeSessionAndCallback(final CancelCheck cb) {
        final Intent intent = new Intent("MILAFEN_USER_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        cb.isCancelled();
        return true;
    }

    /**
     * Completion for getConsumer's loginOauth call. It broadcasts MILAFEN_USER_LOGIN before
     * forwarding the response, whatever that response is.
     */
    private boolean notifyLoginAndFinish(final ResultCallback loginCallback, final Response2 r) {
        final Intent intent = new Intent("MILAFEN_USER_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        loginCallback.onResponse(r);
        return false;
    }

    /**
     * Completion for registerConsumer, which has already broadcast MILAFEN_USER_LOGOUT before
     * starting. Listeners therefore see a logout followed by a login.
     */
    private boolean notifyLoginAfterSwitch(final ResultCallback loginCallback, final Response2 r) {
        final Intent intent = new Intent("MILAFEN_USER_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        loginCallback.onResponse(r);
        return false;
    }

    /**
     * Synchronized lazy creation. When initialize() has not run it still returns the instance
     * after logging an error, so callers get an object without URLs or credentials.
     */
    public static synchronized MilaFen getInstance() {

        if(instance == null) {
            instance = new MilaFen();
        }

        if(!initialized) {
            Log.e("MilaFen", "MilaFen class initialization is not done.");
        }

        return instance;

    }

    /**
     * Pings "<root>/ping", where root is the API URL in online mode and the base URL otherwise,
     * and updates OnlineMonitor. A null or error response marks offline and goes to shouldProcess
     * with internal error code 1. An accepted or any other non-error response marks online and
     * calls onComplete.
     */
    private void pingServer(final ProcessListener cb, boolean onlineMode) {
        String pingPath;

        if(onlineMode) {
            pingPath = getApiUrl();
        } else {
            pingPath = getBaseUrl();
        }

        // A null root ends the call with no callback at all. An empty root still requests "/ping".
        if(pingPath == null) {
            return;
        }

        // Avoids a double slash: a root of "x/" gets "ping" appended and "x" gets "/ping", so both
        // become "x/ping".
        if(pingPath.endsWith("/")) {
            pingPath = pingPath + "ping";
        } else {
            pingPath = pingPath + "/ping";
        }

        final UrlRequestTask urt = new UrlRequestTask(pingPath, new ResultCallback() {
            @Override
            public boolean onResponse(Response2 r) {
                // A null response means no reply arrived, so a new error response is built for the
                // callback.
                if(r == null) {
                    OnlineMonitor.getInstance().setStatus("offline_mode");
                    Response2 r2 = new Response2();
                    r2.setInternalErrCode(1);
                    r2.setStatus("error");
                    cb.shouldProcess(r2);
                    return true;
                }

                    if(r.isAccepted()) {
                        OnlineMonitor.getInstance().setStatus("online_mode");
                        cb.onComplete();
                        return true;
                    } else {
                        // Only an explicit error counts as offline. A response that is neither
                        // accepted nor an error still sets online mode.
                        if(r.isError()){
                            OnlineMonitor.getInstance().setStatus("offline_mode");
                            r.setInternalErrCode(1);
                            cb.shouldProcess(r);
                            return true;
                        }
                        OnlineMonitor.getInstance().setStatus("online_mode");
                        cb.onComplete();
                        return false;
                    }

            }
        });

        urt.execute();

    }

    /**
     * Ignores an empty value, so a blank URL cannot erase a base URL set earlier.
     */
    private synchronized void setBaseUrl(String baseUrl) {
        if(!baseUrl.isEmpty()) {
            this.baseUrl = baseUrl;
        }

    }

    /**
     * Picks, in order, the consumer's stored language if supported, then the device language if
     * supported, then "en". A language is supported when it is in supportedLanguages and, with
     * serverinfo cached, also among the server's items. Example: client en, fi, sv, ru; server en,
     * fi; no stored language; device "sv". Here sv is filtered out and the result is "en". With
     * serverinfo cached, the pick is also written back to the consumer's preferences.
     */
    private synchronized String resolveLanguage() {

        final BillingInfo si = ResponseCache.getCachedServerInfo();

        // Works on a copy so that removing unsupported entries leaves the field unchanged.
        ArrayList lang = new ArrayList(supportedLanguages);

        String consumerLanguage = null;

        if(getConsumerSession().hasStoredLanguage()) {
            consumerLanguage = getConsumerSession().getConsumerLanguage();
            new StringBuilder().append("consumerLanguage is ").append(consumerLanguage);
        }

        String deviceLanguage = null;

        // The device language is looked up only when no consumer language is stored. A stored but
        // unsupported consumer language therefore falls through to "en", not to the device
        // language.
        if (consumerLanguage == null) {
            deviceLanguage = getDeviceLanguage();
        }

        if (si != null) {
            ArrayList serverlang = si.getItems();

            new StringBuilder().append("support size is ").append(supportedLanguages.size());

            // Iterates the field while removing from the copy, so the list being iterated is never
            // modified.
            for(Object i: supportedLanguages) {
                if(!serverlang.contains(i)) {
                    lang.remove(i);
                }
            }

        } else {
            // Without server info, lang refers to the field itself, so adding "en" below to an
            // empty list also changes supportedLanguages.
            lang = supportedLanguages;
        }

        // An empty intersection would leave nothing to choose from, so "en" becomes the only
        // supported entry.
        if(lang.isEmpty()) {
            lang.add("en");
        }

        String language = null;

        if (consumerLanguage != null && lang.contains(consumerLanguage)) {
            // Prefer the consumer's own language
            language = consumerLanguage;
        }

        if (language != null || deviceLanguage == null || !lang.contains(deviceLanguage)) {
            // Use device language only if it is supported and no consumer language was chosen.
            deviceLanguage = language;
        }

        if (deviceLanguage == null) {
            // Use EN if not already set
            deviceLanguage = "en";
        }

        // If server info available
        if (si != null) {
            // Writes back only when the stored language differs. contains is a substring test, so
            // a stored "en-GB" already counts as holding "en".
            if(MilaFen.getInstance().getConsumerSession().hasStoredLanguage()) {
                if (!MilaFen.getInstance().getConsumerSession().getConsumerLanguage().contains(deviceLanguage)) {
                    new StringBuilder().append("Update language into preferences ").append(deviceLanguage);
                    getConsumerSession().setPreferredLanguage(deviceLanguage);
                }
            } else {
                new StringBuilder().append("Update language into preferences2 ").append(deviceLanguage);
                getConsumerSession().setPreferredLanguage(deviceLanguage);
            }
        }

        new StringBuilder().append("language ").append(deviceLanguage);
        return deviceLanguage;
    }

    /**
     * Queries consumershopproduct for a list of product ids with the payment-display and details
     * flags set. The task is built before ensureReady but executed only when ready. The not-ready
     * case, accepts and rejects all end in listener.onResponse.
     */
    public synchronized void fetchShopProducts(final HashMap params, final List productIds, final String subscriberId, final String uniqueId, final ResultCallback listener) {
        final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
            @Override
            public boolean accepts(Response2 r) {
                listener.onResponse(r);

                return false;
            }

            @Override
            public boolean rejects(Response2 r) {
                listener.onResponse(r);
                return false;
            }
        });

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    listener.onResponse(r);
                    return;
                }

                final ApiRequest request = new ApiRequest("consumershopproduct", ParserFactory.newInfoParser(), ParserFactory.newShopProductParser(), "force_skip_cache", null);

                // Caller params go in first, and the fixed keys below are written after them.
                if (params != null && !params.isEmpty()) {
                    request.putAllParams(params);
                }

                // external_shop and identification are sent only when the caller supplies them.
                if (subscriberId != null) {
                    request.putParam("external_shop", subscriberId);
                }

                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("query_id", productIds);
                request.putParam("query_payment_display", true);
                request.putParam("query_details", true);

                if (uniqueId != null) {
                    request.putParam("identification", uniqueId);
                }

                hrc.execute(request);
            }
        });
    }

    public String getAccountNumber() {
        return getConsumerSession().getVirtualUser();
    }

    public void setRegisteredUser(final String externalId) {
        getConsumerSession().setRegisteredUser(externalId);
    }

    /**
     * Single-id counterpart of fetchShopProducts. It sends only login_identity and query_id,
     * without the flags, and creates the task inside the ready branch.
     */
    public synchronized void fetchProductById(final String id, final ResultCallback listener) {

        ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    listener.onResponse(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 r) {
                        listener.onResponse(r);

                        return false;
                    }

                    @Override
                    public boolean rejects(Response2 r) {
                        listener.onResponse(r);
                        return false;
                    }
                });

                final ApiRequest request = new ApiRequest("consumershopproduct", ParserFactory.newInfoParser(), ParserFactory.newShopProductParser(), "force_skip_cache", null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("query_id", id);
                hrc.execute(request);

            }

        });

    }

    public String getConsumerSecret() {
        return getConsumerSession().getLoginVirtualRealPassword();
    }

    public void setErrorCallback(ItemFilter cb) {
        this.errorCallback = cb;
    }

    // Create payment request for a partial payment of the given parent
    public synchronized void requestPayment(final ResultCallback resultCallback, final Account consumerAccount, final String amount, final String productId, final String requestString, final HashMap params) {

        // Created before validation. If validateConsumerAccount fails, this task never executes,
        // and the failure has already reached resultCallback.
        final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
            @Override
            public boolean accepts(Response2 r) {
                resultCallback.onResponse(r);
                return true;
            }

            @Override
            public boolean rejects(Response2 r) {
                resultCallback.onResponse(r);
                return true;
            }
        });

        // validateConsumerAccount also requires fresh server info. A missing cache is reported
        // there with code 1, and ensureReady's reload below is not reached in that case.
        if (!MilaFen.this.validateConsumerAccount(resultCallback, consumerAccount)) {
            return;
        }

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.onResponse(r);
                    return;
                }

                final ApiRequest request = new ApiRequest("consumerpayment", ParserFactory.newInfoParser(), ParserFactory.newPaymentParser(), requestString, null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("account_partial_payment_parent", productId);
                request.putParam("account_amount", amount);
                // Account fields are added after the fixed keys, and the caller's params last.
                consumerAccount.addAccountFields(request);
                request.putAllParams(params);

                String ref = (String) request.getParam("reference");

                new StringBuilder().append("consumerPaymentRequest: ").append(ref);

                hrc.execute(request);
            }
        });
    }

    public boolean isLoggedIn() {
        return getConsumerSession().isLoggedIn();
    }

    public synchronized void setSupportedLanguages(ArrayList languageList) {
        supportedLanguages = languageList;
    }

    /**
     * Same flow as requestPayment, but the products come from ProductLocation.attachToRequest with
     * the id list instead of a parent id and an amount.
     */
    public synchronized void requestPaymentWithIds(final ResultCallback resultCallback, final Account consumerAccount, final List ids, final String requestString, final HashMap params) {

        final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
            @Override
            public boolean accepts(Response2 r) {
                resultCallback.onResponse(r);
                return true;
            }

            @Override
            public boolean rejects(Response2 r) {
                resultCallback.onResponse(r);
                return true;
            }
        });

        if (!MilaFen.this.validateConsumerAccount(resultCallback, consumerAccount)) {
            return;
        }

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.onResponse(r);
                    return;
                }

                final ApiRequest request = new ApiRequest("consumerpayment", ParserFactory.newInfoParser(), ParserFactory.newPaymentParser(), requestString, null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                ProductLocation.attachToRequest(request, ids);
                consumerAccount.addAccountFields(request);
                request.putAllParams(params);

                String ref = (String) request.getParam("reference");

                new StringBuilder().append("consumerPaymentRequest: ").append(ref);

                hrc.execute(request);
            }
        });

    }

    /**
     * Sends an identification request for one id once ready. Accepted and rejected responses both
     * go to listener.
     */
    public synchronized void fetchIdentification(final String id, final ResultCallback listener) {

        ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    listener.onResponse(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 r) {
                        listener.onResponse(r);
                        return false;
                    }

                    @Override
                    public boolean rejects(Response2 r) {
                        listener.onResponse(r);
                        return false;
                    }
                });

                final ApiRequest request = new ApiRequest("identification", ParserFactory.newInfoParser(), ParserFactory.newShopProductParser(), "force_skip_cache", null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("id", id);
                hrc.execute(request);

            }

        });

    }

    public void setAccountType(final int accountType) {
        getConsumerSession().setLoginAttempts(accountType);
    }

    public boolean hasAccountType() {
        return getConsumerSession().hasBiometricSetting();
    }

    public int getAccountType() {
        return getConsumerSession().getBuildVersion();
    }

    /**
     * Unlike the other consumershopproduct calls, this one skips ensureReady, so no serverinfo or
     * shopinfo reload happens first. The caller's filter goes to the task unchanged.
     */
    public synchronized void fetchShopProduct(final ItemFilter resultCallback, final String requestString) {

        final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), resultCallback);

        final ApiRequest request = new ApiRequest("consumershopproduct", ParserFactory.newInfoParser(), ParserFactory.newShopProductParser(), requestString, null);
        request.putParam("login_identity", getConsumerSession().getUserLogin());
        hrc.execute(request);
    }

    /**
     * Every call re-runs all steps and replaces the device identity, store and cache manager.
     * consumerSession.init runs before resolveLanguage so the stored consumer language can be
     * read. If serverinfo is not cached yet, the language is chosen from the client list alone.
     */
    public synchronized void initialize(final Context context, final String userAgent, ArrayList defaultLang) {

        contextHolder.setContext(context);

        // Initialize Clock
        Clock.getInstance().init(context);

        // Reset request counters
        ApiRequest.resetCounters();

        // Setup files dir
        filesDir = context.getFilesDir();

        // Setup device info
        deviceInfo = new DeviceIdentity(context);
        // Setup LocationFinder
        LocationFinder.getInstance().init(context);

        // Setup consumer session
        consumerSession.init(context);

        // Setup request dispatcher
        requestDispatcher.init();

        // A null list keeps whatever list is already set.
        if (defaultLang != null) {
            supportedLanguages = defaultLang;
        }

        currentLanguage = resolveLanguage();

        store = new ConsumerExternalIds();
        cacheManager = new ProductLoader();

        // Called only to obtain the EndpointConfig singleton; the return value is not kept here.
        EndpointConfig.getInstance();

        // Setting the flag alone does not let requests through: ensureReady also needs setApiUrl
        // to have stored a non-empty API URL.
        MilaFen.initialized = true;
        // The user agent is stored here and as the HttpApiTask user agent. initShop()
        // passes it to remoteLogger.configure, so it must run after this.
        storeUserAgent(userAgent);
    }

    /**
     * Defers to sendStampedRequest through ensureReady. The argument order differs between the two
     * methods: order comes before timestamp here, and after it in sendStampedRequest.
     */
    public synchronized void sendStampedConsumerRequest(final ItemFilter resultCallback, final String ref, final String consumerExternalIdentity, final String order, final String timestamp, final HashMap p) {
        final MilaFen api = this;
        MilaFen.getInstance().ensureReady((readyOk, r) -> api.sendStampedRequest(resultCallback, timestamp, ref, consumerExternalIdentity, p, order, readyOk, r));
    }

    /**
     * Nothing changes unless all three inputs are non-empty. A repeated call logs "Re-init of
     * shop" before the empty check, and then overwrites the id, password and base URL.
     */
    public void initShop(final String url, final String merchantId, final String apiKey) {

        new StringBuilder().append("initMilaFen  url: ").append(url).append(" shopid : ").append(merchantId).append(" password: ").append(apiKey);

        if (!getShopId().isEmpty()) {
            Log.e("MilaFen", "Re-init of shop");
        }

        if (url.isEmpty() || merchantId.isEmpty() || apiKey.isEmpty()) {
            return;
        }

        this.shopId = merchantId;
        this.password = apiKey;

        setBaseUrl(url);

        // Uses the user agent stored by initialize(). If initialize() has not run yet, the empty
        // default is passed.
        remoteLogger.configure(this.userAgent, url);

        // The logger follows the consumer's debug mode as it is at the time of this call.
        if (consumerSession != null) {
            remoteLogger.setEnabled(consumerSession.isDebugMode());
        }

    }

    public void setBiometricEnabled(final boolean enabled) {
        getConsumerSession().setBiometricEnabled(enabled);
    }

    /**
     * Deletes the consumer through the session. Only the accepted path broadcasts
     * MILAFEN_USER_LOGOUT; a rejected deletion goes straight to callback.rejects.
     */
    public void logout(final ItemFilter callback) {
        getConsumerSession().deleteConsumer(new ItemFilter() {
            @Override
            public boolean accepts(Response2 r) {

                final Intent intent = new Intent("MILAFEN_USER_LOGOUT");
                LocalBroadcastManager.getInstance(MilaFen.this.getContext()).sendBroadcast(intent);

                callback.accepts(r);
                return false;
            }

            @Override
            public boolean rejects(Response2 r) {
                callback.rejects(r);
                return false;
            }
        });
    }

    public void clearConsumerSession() {
        getConsumerSession().clearSession();
    }

    public void setVirtualUser(final String externalSessionId) {
        getConsumerSession().setVirtualUser(externalSessionId);
    }

    /**
     * Unlike most requests here, this one sets the shop id and password explicitly from
     * getMerchantId and getMerchantKey, which are null unless isConfigured holds.
     */
    public synchronized void fetchExternalAccount(final String target, final String gid, final String login, final ResultCallback listener) {

        ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    listener.onResponse(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 r) {
                        listener.onResponse(r);

                        return false;
                    }

                    @Override
                    public boolean rejects(Response2 r) {
                        listener.onResponse(r);
                        return false;
                    }
                });

                final ApiRequest request = new ApiRequest("consumerexternalaccount", ParserFactory.newInfoParser(), ParserFactory.newShopProductParser(), "force_skip_cache", null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("action", target);
                request.putParam("provider", gid);
                request.putParam("id", login);
                request.setShopId(MilaFen.getInstance().getMerchantId());
                request.setShopPassword(MilaFen.getInstance().getMerchantKey());
                hrc.execute(request);
            }
        });

    }

    /**
     * Requires cached shop info. getMapUrl() and getDigitransitUrl() have the same precondition.
     */
    public boolean hasMapUrl() {
        final Checkout si = ResponseCache.getCachedShopInfo();
        return si.getDescription() != null && !si.getDescription().isEmpty();
    }

    public void setConsumerRegion(final String prefName) {
        getConsumerSession().setConsumerRegion(prefName);
    }

    public PaymentCache getPaymentCache() {
        return paymentCache;
    }

    public void setConsumerProperty(final String value) {
        getConsumerSession().setLoginVirtualRealPassword(value);
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    public void setVirtualEmailAdded(final boolean added) {
        getConsumerSession().setVirtualEmailAdded(added);
    }

    /**
     * Returns the server info reference only after initialize() and with serverinfo cached;
     * otherwise it returns "".
     */
    public String getAppUrl() {
        if (initialized) {

            final BillingInfo serverinfo = ResponseCache.getCachedServerInfo();

            if (serverinfo != null) {
                final String url = serverinfo.getReference();
                new StringBuilder().append("APP URL: ").append(url);
                return url;
            }

        }

        return "";
    }

    /**
     * Once ready, sends verifyid through sendConsumerSet with the force_skip_cache mode. The inner
     * callback only forwards the response.
     */
    public synchronized void verifyIdentification(final ResultCallback resultCallback, final String verifyId) {

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.onResponse(r);
                    return;
                }

                final HashMap params = new HashMap();
                params.put("verifyid", verifyId);

                MilaFen.this.getConsumerSession().sendConsumerSet(new ResultCallback() {
                    @Override
                    public boolean onResponse(Response2 r) {
                        resultCallback.onResponse(r);
                        return false;
                    }
                }, params, "force_skip_cache");
            }

        });

    }

    /**
     * Reads the cached consumer transaction response as a ProductCatalog, or returns null when
     * nothing is cached.
     */
    public ProductCatalog getShopDetails() {

        final Response2 data = ResponseCache.getCachedConsumerTransaction();

        if (data != null) {
            return (ProductCatalog) data.getDataAs(ProductCatalog.class);
        }

        return null;
    }

    public synchronized void checkServerInfo(final ResultCallback resultCallback) {
        fetchServerAndShopInfo(resultCallback, null);
    }

    public Context getContext() {
        return contextHolder.getContext();
    }

    /**
     * Queues serverinfo and shopinfo on one NoPipeRequestQueue run against the base URL.
     * isServerInfoAvailable needs fresh copies of both, and this method requests both together.
     * query_language comes from getCurrentLanguage, which reads the cached serverinfo that this
     * call replaces.
     */
    public synchronized void fetchServerAndShopInfo(final ResultCallback resultCallback, final String requestString) {

        NoPipeRequestQueue amr = new NoPipeRequestQueue(resultCallback, true);

        final ApiRequest serverInfo = new ApiRequest("serverinfo", ParserFactory.newInfoParser(), ParserFactory.newServerInfoParser(), requestString, null);
        serverInfo.putParam("query_language", getCurrentLanguage());

        amr.add(serverInfo);

        final ApiRequest shopInfo = new ApiRequest("shopinfo", ParserFactory.newInfoParser(), ParserFactory.newShopInfoParser(), requestString, null);
        amr.add(shopInfo);
        amr.start(getBaseUrl());
    }

    /**
     * Falls back in order: the default Locale's country, then the first locale of the app
     * configuration (getLocales on API 24 and later, the locale field before that), then "fi". The
     * result is lower-cased, so "FI" becomes "fi".
     */
    public synchronized String getCountryCode() {
        Locale l = null;
        String ctry = Locale.getDefault().getCountry();
        if (ctry == null || ctry.isEmpty()) {
            Resources resources = null;
            Configuration config = null;
            if (Build.VERSION.SDK_INT >= 24) {
                // An exception during the lookup is logged and leaves l null, so the "fi" default
                // applies.
                try {

                    resources = getContext().getResources();
                    config = resources.getConfiguration();
                    l = config.getLocales().get(0);

                } catch (Exception ex) {
                    Log.e("MilaFen", "Exception getting configuration", ex);
                }
            }
            else {
                try {

                    resources = getContext().getResources();
                    config = resources.getConfiguration();
                    l = config.locale;

                } catch (Exception ex) {
                    Log.e("MilaFen", "Exception getting configuration", ex);
                }
            }

            if (l != null) {
                ctry = l.getCountry();
                new StringBuilder().append("getCountryCode - locale: ").append(l).append(", country code: ").append(ctry);
            }
        }
        if (ctry == null || ctry.isEmpty()) ctry = "fi";
        return ctry.toLowerCase();
    }

    /**
     * Skips ensureReady and sends a JSON request with the default parser. The shop id and password
     * come from getMerchantId and getMerchantKey, which are null unless isConfigured holds.
     */
    public synchronized void sendParkingStop(final String plate, final ItemFilter resultCallback) {
        final HttpApiTask hrc = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), resultCallback);

        final ApiRequest request = new ApiRequest("consumerparking", new JsonRequestBuilder(), ParserFactory.newDefaultParser(), "force_skip_cache", null);
        request.putParam("login_identity", MilaFen.getInstance().getLoginIdentity());
        request.putParam("action", "stop");
        request.putParam("str_plate", plate);
        request.setShopId(MilaFen.getInstance().getMerchantId());
        request.setShopPassword(MilaFen.getInstance().getMerchantKey());
        hrc.execute(request);
    }

    /**
     * Recomputes the language on each call. Through resolveLanguage, this can also write the
     * language back to the consumer's preferences.
     */
    public synchronized String getCurrentLanguage() {
        currentLanguage = resolveLanguage();
        new StringBuilder().append("getCurrentLanguage ").append(currentLanguage);
        return currentLanguage;
    }

    public boolean isPinRequired() {
        return getConsumerSession().isPinRequired();
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public boolean isBiometricRequired() {
        return getConsumerSession().isBiometricRequired();
    }

    public synchronized Account getSelectedAccount() {
        return MilaFen.getInstance().getConsumerSession().getSelectedAccount();
    }

    /**
     * The api alias lets the anonymous callback reach the private helper. The helper's false
     * becomes this callback's return value.
     */
    public void sendLoginRequest(final ResultCallback listener, final String username, final String password, final HashMap params) {
        final MilaFen api = this;
        getConsumerSession().fetchConsumer(new ResultCallback() {
            @Override
            public boolean onResponse(Response2 r) {
                return api.notifyLoginAndCallback(listener, r);
            }
        }, username, password, params);
    }

    public void storeLoginPasswordRegistered() {
        getConsumerSession().storeLoginPasswordRegistered();
    }

    public boolean isRegistered() {
        return getConsumerSession().isRegistered();
    }

    public void resetSession() {
        getConsumerSession().resetSession();
    }

    /**
     * Reads the system configuration, not the app's, so an app-level locale change does not affect
     * the result. On API 24 and later, the first entry of the locale list is used.
     */
    public String getDeviceLanguage() {
        String deviceLanguage = null;
        final Configuration systemConfig = Resources.getSystem().getConfiguration();
        Locale l = null;
        if (Build.VERSION.SDK_INT >= 24) {
            l = systemConfig.getLocales().get(0);
        } else {
            l = systemConfig.locale;
        }

        deviceLanguage = l.getLanguage();

        new StringBuilder().append("deviceLanguage is ").append(deviceLanguage);

        return deviceLanguage;
    }

    /**
     * Returns clearUserData's own result. Whether redirectToLogin runs is decided by
     * clearUserData.
     */
    public boolean logoutIfPossible(final CancelCheck c) {
        final MilaFen api = this;
        return MilaFen.getInstance().consumerSession.clearUserData(() -> api.redirectToLogin(c));
    }

    /**
     * Null is ignored, so a context that is already stored is never cleared through this method.
     */
    public void setContext(final Context context) {
        if(context != null) {
            contextHolder.setContext(context);
        }
    }

    /**
     * Returns the shop description unchanged, whereas getConsumerUrl passes it through
     * applyTranslation.
     */
    public String getMapUrl() {
        final Checkout si = ResponseCache.getCachedShopInfo();
        return si.getDescription() != null && !si.getDescription().isEmpty() ? si.getDescription() : "";
    }

    /**
     * finalizeLogout still broadcasts MILAFEN_USER_LOGOUT even on this silent path.
     */
    public void logoutSilently(final CancelCheck c) {
        final MilaFen api = this;
        getConsumerSession().clearEverything(() -> api.finalizeLogout(c));
    }

    /**
     * Reads the same session value as getAccountType.
     */
    public int getSessionTimeout() {
        return getConsumerSession().getBuildVersion();
    }

    /**
     * Returns "" when no shopinfo is cached, otherwise the provider from the shop details.
     */
    public String getShopName() {
        final Checkout si = ResponseCache.getCachedShopInfo();
        if (si == null) return "";
        return si.getDetails().getProvider();
    }

    /**
     * Returns logoutAndNotify's result; closeSessionAndCallback runs as its completion.
     */
    public synchronized boolean logoutWithCallback(final CancelCheck c) {
        final MilaFen api = this;
        return MilaFen.getInstance().consumerSession.logoutAndNotify(() -> api.closeSessionAndCallback(c));
    }

    public boolean isConsumerVerified() {
        return getConsumerSession().isConsumerVerified();
    }

    public File getFilesDir() {
        return filesDir;
    }

    /**
     * Fills the {lang}, {email}, {latitude} and {longitude} placeholders. The language is limited
     * to en, fi and sv with en as fallback, so "ru" becomes "en". The email is URI-encoded, and
     * coordinates are used only when both exist.
     */
    public String replaceUrlPlaceholders(final String u) {
        String langCode = "en";
        final String[] supportedLanguages = new String[] {"en", "fi", "sv"};
        final String deviceLanguage = getCurrentLanguage();
        for(int i = 0; i < supportedLanguages.length; i++) {
            if(supportedLanguages[i].equals(deviceLanguage)) {
                langCode = supportedLanguages[i];
            }
        }

        String email = "";

        // A registered user on the virtual consumer falls through to the stored "email" setting,
        // and only when logged in.
        if(isRegistered() && !VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            email = getLoginIdentity();
        } else if (isLoggedIn() && getConsumerSession().getSetting("email") != null) {
            email = getConsumerSession().getSetting("email");
        }

        if (email == null) {
            email = "";
        } else {
            // Encoding keeps the email from breaking the query string; "a+b@c" becomes
            // "a%2Bb%40c".
            email = Uri.encode(email);
        }

        String lat = "";
        String lng = "";

        LocationFinder finder = LocationFinder.getInstance();

        if(finder != null) {
            HashMap<String, String> map = finder.getLocationData();

            // An empty location map leaves both coordinates blank. If either key is missing, both
            // are blanked, so a half-filled pair is never substituted.
            if(!map.isEmpty()) {
                lng = map.get("LONGITUDE");
                lat = map.get("LATITUDE");

                if(lng == null || lat == null) {
                    lng = "";
                    lat = "";
                }

            }

        }

        // Each placeholder is replaced at every occurrence, and a template without placeholders
        // comes back unchanged.
        return u.replace("{lang}", langCode).replace("{email}", email).replace("{latitude}", lat).replace("{longitude}", lng);
    }

    public boolean isShowDataSavingAlert() {
        return getConsumerSession().isShowDataSavingAlert();
    }

    public String getDigitransitUrl() {
        final Checkout si = ResponseCache.getCachedShopInfo();
        return si.getReturnUrl() != null ? si.getReturnUrl() : "";
    }

    /**
     * Answers with a consumerget 8194 response before any session call when no API URL is set.
     * Otherwise it logs in through loginOauth, and MILAFEN_USER_LOGIN is broadcast on whatever
     * response returns.
     */
    public void getConsumer(final ResultCallback resultCallback, final String userKey, final String phoneNum, final String requestString, final HashMap additionalParams) {

        final String consumerApiUrl = MilaFen.getInstance().getApiUrl();

        if(consumerApiUrl == null || consumerApiUrl.isEmpty()) {
            resultCallback.onResponse(new Response2("consumerget", 8194, ""));
            return;
        }

        final MilaFen api = this;
        getConsumerSession().loginOauth(new ResultCallback() {
            @Override
            public boolean onResponse(Response2 r) {
                return api.notifyLoginAndFinish(resultCallback, r);
            }
        }, userKey, phoneNum, requestString, additionalParams);
    }

    /**
     * Requires initialize() to have created deviceInfo.
     */
    public String getDeviceModel() {
        return MilaFen.getInstance().deviceInfo.getModelSuffix();
    }

    /**
     * Only shuts down running tasks (UserManager.shutdownTasks) and then runs c. Nothing is
     * logged out, and unlike the logout paths no MILAFEN_USER_LOGOUT is broadcast here.
     */
    public void shutdownTasks(final CancelCheck c) {
        // Accesses the field on the singleton directly rather than going through
        // getConsumerSession.
        MilaFen.getInstance().consumerSession.shutdownTasks(c);
    }

    /**
     * Requires initialize() to have created deviceInfo.
     */
    public String getDeviceId() {
        return MilaFen.getInstance().deviceInfo.getDeviceId();
    }

    public boolean isConsumerReady() {
        return getConsumerSession().isTermsAccepted();
    }

    public RemoteLogger getRemoteLogger() {
        return remoteLogger;
    }

    /**
     * Returns "" without cached shop info or for empty input. Otherwise it applies the shop's
     * translations, then UrlBuilder.appendLocation.
     */
    public String applyTranslation(String source) {
        final Checkout si = ResponseCache.getCachedShopInfo();

        if (si == null) {
            return "";
        }

        final ArrayList trans = si.getLines();

        if (source != null && !source.isEmpty()) {
            final String st = UrlBuilder.fillPlaceholders(source, trans);

            return UrlBuilder.appendLocation(st);
        }

        return "";
    }

    public String getLoginIdentity() {
        return getConsumerSession().getUserLogin();
    }

    public synchronized void queryConsumerGet(final ResultCallback resultCallback, final String requestString, final String paymentPin, final boolean isReminder) {
        getConsumerSession().queryConsumerGet(resultCallback, requestString, paymentPin, isReminder);
    }

    /**
     * Like the other getMerchant getters, returns one field of the cached shop settings only when
     * isConfigured holds, and null otherwise. This one returns getDefaultSuccessUrl.
     */
    public synchronized String getMerchantId() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings().getDefaultSuccessUrl() : null;
    }

    /**
     * Once ready, sends a "query" request for orderId with the payment parser and no cache mode.
     * When paymentCancel is true, it also sets complete_partial_payment.
     */
    public synchronized void createConsumer(final ResultCallback resultCallback, final String orderId, final boolean paymentCancel) {
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.onResponse(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
                    @Override
                    public boolean accepts(Response2 r) {
                        resultCallback.onResponse(r);
                        return true;
                    }

                    @Override
                    public boolean rejects(Response2 r) {
                        resultCallback.onResponse(r);
                        return true;
                    }
                });

                final ApiRequest request = new ApiRequest("query", ParserFactory.newInfoParser(), ParserFactory.newPaymentParser(), null, null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("id", orderId);
                if (paymentCancel) {
                    request.putParam("complete_partial_payment", true);
                }
                hrc.execute(request);
            }
        });
    }

    public synchronized String getMerchantKey() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings().getDefaultErrorUrl() : null;
    }

    /**
     * Combines the device id, model suffix and full id through RequestSigner, so initialize() must
     * have run first.
     */
    public String buildDeviceSignature() {
        return new RequestSigner().buildSignature(deviceInfo.getDeviceId(), deviceInfo.getModelSuffix(), deviceInfo.getFullId());
    }

    public synchronized String getMerchantSecret() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings().getSuccessUrl() : null;
    }

    public boolean storeLoginAsVirtual() {
        return getConsumerSession().storeLoginAsVirtual();
    }

    public synchronized String getMerchantPin() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings().getErrorUrl() : null;
    }

    public boolean hasConsumerSecret() {
        return getConsumerSession().hasConsumerSecret();
    }

    public synchronized String getShopId() {
        return shopId;
    }

    /**
     * Broadcasts MILAFEN_USER_LOGOUT before registration starts, and MILAFEN_USER_LOGIN once the
     * session's registerConsumer answers, whether or not it succeeded.
     */
    public synchronized void registerConsumer(final ResultCallback resultCallback, final HashMap params, final String requestString) {
        final Intent intent = new Intent("MILAFEN_USER_LOGOUT");
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);

        final MilaFen api = this;

        getConsumerSession().registerConsumer(new ResultCallback() {
            @Override
            public boolean onResponse(Response2 r) {
                return api.notifyLoginAfterSwitch(resultCallback, r);
            }
        }, params, requestString);

    }

    public synchronized String getPassword() {
        return password;
    }

    /**
     * When a rationale should be shown, the permission name goes to errorCallback as the response
     * data and no dialog opens. Otherwise the system dialog opens with the request code from
     * PermissionConstants.permissionCodes, which must contain the permission. A null callback
     * keeps the previous errorCallback.
     */
    public void requestPermission(final Activity activity, final ItemFilter callback, final String permission) {

        if(activity == null) {
            Log.e("MilaFen", "Do nothing. No activity given");
            return;
        }

        errorCallback = callback == null ? errorCallback : callback;

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

            Response2 r = new Response2();
            r.setData(permission);

            // With no callback ever set, the rationale case produces no visible result.
            if (this.errorCallback != null) {
                this.errorCallback.accepts(r);
            }

        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, (Integer) PermissionConstants.permissionCodes.get(permission));
        }
    }

    /**
     * True only when fresh server info exists, an active session has an OTP and a login user, both
     * consumer responses are cached, terms are accepted, auto-login is on and the device is not
     * flagged. If the cached consumerget is under three hours old, it is still false when the
     * accepted user has payment methods or the session holds a valid token.
     */
    public boolean shouldRefreshSession() {

        if(!MilaFen.getInstance().isServerInfoAvailable()) {
            return false;
        }

        final UserManager scs = this.getConsumerSession();

        if (scs == null) {
            return false;
        }

        boolean isSession = scs.isLoggedIn();

        if(this.getConsumerSession() == null) {
            return false;
        }

        // A null OTP and an empty OTP are rejected by separate checks, so both block a refresh.
        if (this.getConsumerSession().getOtp() == null) {
            return false;
        }

        if(this.getConsumerSession().getOtp().isEmpty()) {
            return false;
        }

        if(!this.getConsumerSession().hasLoginUser()) {
            return false;
        }

        if (!isSession) {
            return false;
        }

        final Response2 cachedUser = ResponseCache.getCachedConsumerGet();
        final Response2 consumerTransaction = ResponseCache.getCachedConsumerTransaction();

        if (cachedUser == null || consumerTransaction == null) {
            return false;
        }

        final boolean isConsumerReady = MilaFen.getInstance().isConsumerReady();

        final boolean isAutoLoginAllow = this.getConsumerSession().isAutoLoginEnabled();
        final boolean isVulnerableDevice = this.getConsumerSession().isVulnerableDevice();

        // Device and consent checks come before the age check, so a flagged device gets false
        // whatever the cache age.
        if(isVulnerableDevice) {
            return false;
        }

        if(!isConsumerReady) {
            return false;
        }

        if (!isAutoLoginAllow) {
            return false;
        }

        long ts = Clock.getInstance().currentTime() - cachedUser.getTimestamp();

        // 1000 * 60 * 60 * 3 = 10,800,000 ms, which fits in an int. Example: a cache 2 h old with
        // no payment methods and no valid token gives true. At 4 h old, these checks are skipped
        // and the result is true.
        if (ts < 1000 * 60 * 60 * 3) { // 3 hr in ms
            if (cachedUser.isAccepted()) {
                // Only an accepted cached user is parsed; a non-accepted one goes straight to the
                // token check.
                UserProfile user = (UserProfile) cachedUser.getDataAs(UserProfile.class);
                if (!user.getPaymentMethods().isEmpty()) {
                    return false;
                }
            }

            if (this.getConsumerSession().hasValidToken()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prefers the map URL, then the digitransit URL. The result always passes through applyTranslation,
     * so it comes back encoded.
     */
    public String getConsumerUrl() {
        final Checkout shopInfo = ResponseCache.getCachedShopInfo();

        if (shopInfo == null) {
            return "";
        }

        String returnUrl = "";

        // An empty description falls through to the return URL. When both are missing,
        // applyTranslation receives "" and returns "".
        if (shopInfo.getDescription() != null && !shopInfo.getDescription().isEmpty()) {
            returnUrl = shopInfo.getDescription();
        } else if (shopInfo.getReturnUrl() != null) {
            returnUrl = shopInfo.getReturnUrl();
        }

        returnUrl = applyTranslation(returnUrl);

        return returnUrl;
    }

    public void refreshSession() {
        this.getConsumerSession().refreshSession();
    }

    /**
     * Returns the whole settings object under the same isConfigured gate as the single-field
     * getters.
     */
    public synchronized PaymentSettings getMerchantInfo() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings() : null;
    }

    /**
     * Plain URL fetch without ensureReady or an ApiRequest; listener receives whatever
     * UrlRequestTask delivers.
     */
    public void fetchUrl(final String targetUrl, final ResultCallback listener) {

        final UrlRequestTask urt = new UrlRequestTask(targetUrl, listener);

        urt.execute();
    }

    public synchronized boolean hasNetworkAccess() {
        return NetworkStatus.isOnline(this.getContext());
    }

    public String getOtp() {
        return getConsumerSession().getOtp();
    }

    /**
     * Only this ping variant targets the API URL; pingOffline, pingStandby and pingRetry all use
     * the base URL.
     */
    public synchronized void pingOnline(final ProcessListener cb) {
        this.pingServer(cb, true);
    }

    /**
     * Checks run in order, and each failing check answers resultCallback and returns false: null
     * account (code 9), no cached shopinfo (9), no fresh server info (1), null merchant settings
     * (9), type not allowed (23). The settings are null whenever isConfigured fails, for example
     * before initShop. True means isAllowed accepted the account type.
     */
    public synchronized boolean validateConsumerAccount(final ResultCallback resultCallback, final Account consumerAccount) {
        if (consumerAccount == null) {
            resultCallback.onResponse(new Response2("consumerget", 9, "ConsumerAccount must be not null."));
            return false;
        }

        if (ResponseCache.getCachedShopInfo() == null) {
            resultCallback.onResponse(new Response2("shopinfo", 9, "Shop must be not null."));
            return false;
        }

        if (isServerInfoAvailable()) {

            final PaymentSettings merchant = MilaFen.getInstance().getMerchantInfo();

            if (merchant == null) {
                resultCallback.onResponse(new Response2("shopinfo", 9, "Merchant must not be null"));
                return false;
            }

            final String accountType = consumerAccount.getAccountType();
            boolean stop = false;

            if (merchant.getIdentifier().equals(ResponseCache.getCachedShopInfo().getSettings().getIdentifier())) {
                stop = merchant.isAllowed(accountType);
            }

            if (stop) {
                return true;
            }

            resultCallback.onResponse(new Response2("consumerget", 23, ""));
            return false;
        }

        resultCallback.onResponse(new Response2("consumerget", 1, ""));

        return false;
    }

    /**
     * Same request as sendParkingStop, with action "status" instead of "stop".
     */
    public synchronized void checkParkingStatus(final String plate, final ItemFilter resultCallback) {
        final HttpApiTask hrc = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), resultCallback);

        final ApiRequest request = new ApiRequest("consumerparking", new JsonRequestBuilder(), ParserFactory.newDefaultParser(), "force_skip_cache", null);
        request.putParam("login_identity", MilaFen.getInstance().getLoginIdentity());
        request.putParam("action", "status");
        request.putParam("str_plate", plate);
        request.setShopId(MilaFen.getInstance().getMerchantId());
        request.setShopPassword(MilaFen.getInstance().getMerchantKey());
        hrc.execute(request);
    }

    public synchronized void pingOffline(final ProcessListener cb) {
        pingServer(cb, false);
    }

    /**
     * checkCallingOrSelfPermission is granted when either the calling process or this app holds
     * the permission. It uses the stored context, so initialize() or setContext must have run.
     */
    public boolean hasPermission(final String permission) {
        return contextHolder.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Appends a query template carrying {lang}, {email} and coordinate placeholders to the shop
     * subtitle and fills it through replaceUrlPlaceholders. An empty subtitle is returned as is.
     */
    public String getPerilleUrl() {
        final Checkout checkoutInfo = ResponseCache.getCachedShopInfo();

        if (checkoutInfo == null) {
            return "";
        }

        String endpoint = checkoutInfo.getSubtitle();

        if (endpoint.isEmpty()) {
            return endpoint;
        }

        // {lang} is appended directly after the subtitle, so a subtitle "base/" with language fi
        // yields "base/fi?..." before the other placeholders are filled.
        endpoint = endpoint + "{lang}?utm_source=milafen&utm_medium=app&email={email}&fromCoords={latitude},{longitude}";

        return replaceUrlPlaceholders(endpoint);
    }

    public synchronized void pingStandby(final ProcessListener cb) {
        this.pingServer(cb, false);
    }

    public int getIntOption(final String key) {
        return getConsumerSession().getLicenseLevel(key);
    }

    public String getCustomerId() {
        return getConsumerSession().getCustomerId();
    }

    public synchronized boolean isBackgroundRestricted(final Context c) {
        return NetworkStatus.isBackgroundRestricted(c);
    }

    public ProductLoader getCacheManagerInstance() {
        return cacheManager;
    }

    public synchronized void pingRetry(final ProcessListener cb) {
        this.pingServer(cb, false);
    }

    public void clearOtp() {
        getConsumerSession().clearOtp();
    }

    public String getConsumerCountry() {
        return getConsumerSession().getSessionToken();
    }

    /**
     * Both responses must be fresh by ResponseCache's rules. Any exception from the cache is
     * logged and treated as unavailable.
     */
    public boolean isServerInfoAvailable() {

        try {
            final Response2 si = ResponseCache.getFromCacheIfFresh("serverinfo");
            final Response2 sh = ResponseCache.getFromCacheIfFresh("shopinfo");

            return si != null && sh != null;

        } catch (Exception ex) {
            Log.e("MilaFen", "ERROR NO INFO", ex);
        }

        return false;
    }

    public void restoreVirtualLogin() {
        getConsumerSession().restoreVirtualLogin();
    }

    public String getConsumerIdentity() {
        return getConsumerSession().getConsumerIdentity();
    }

    /**
     * Builds a consumer_account JSON object from the account's non-null type, number and name
     * fields, the name going in as "pin", plus index "+". It sends the object through
     * sendConsumerSet with the given cache mode.
     */
    public synchronized void addConsumerAccount(final ResultCallback resultCallback, final Account consumerAccount, final String cacheMode) {
        final HashMap params = new HashMap();
        final RequestBuilder rb = new JsonRequestBuilder();

        rb.reset();

        if (consumerAccount.getAccountType() != null) {
            rb.put("type", consumerAccount.getAccountType());
        }

        if (consumerAccount.getAccountNumber() != null) {
            rb.put("number", consumerAccount.getAccountNumber());
        }

        if (consumerAccount.getName() != null) {
            rb.put("pin", consumerAccount.getName());
        }

        // New accounts always get index "+". moveAccountBack and moveAccountToStart instead send
        // the account's sort order as index, with move "-" or 0.
        rb.put("index", "+");

        Object accountJson = rb.getJson();

        params.put("consumer_account", accountJson);

        getConsumerSession().sendConsumerSet(resultCallback, params, cacheMode);
    }

    public String getConsumerEmail() {
        return getConsumerSession().getConsumerEmail();
    }

    public void setOfflineMode(final boolean isOffline) {
        getConsumerSession().setIntroShown(isOffline);
    }

    public synchronized void moveAccountBack(final ResultCallback resultCallback, final Account account, final String requestString) {

        final HashMap params = new HashMap();
        final RequestBuilder rb = new JsonRequestBuilder();

        rb.reset();

        rb.put("index", account.getSortOrder());
        rb.put("move", "-");

        params.put("consumer_account", rb.getJson());

        getConsumerSession().sendConsumerSet(resultCallback, params, requestString);
    }

    public synchronized String getMerchantToken() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings().getRedirectSuccessUrl() : null;
    }

    /**
     * Empty input is logged and ignored, so the previous URL stays. ensureReady treats an empty
     * URL as not initialized.
     */
    public void setApiUrl(final String apiUrl) {
        if(!apiUrl.isEmpty()) {
            this.apiUrl = apiUrl;
        } else {
            Log.e("MilaFen", "API URL is EMPTY!!!!!");
        }
    }

    public synchronized void moveAccountToStart(final ResultCallback resultCallback, final Account account, final String requestString) {

        final HashMap params = new HashMap();
        final RequestBuilder rb = new JsonRequestBuilder();

        rb.reset();

        rb.put("index", account.getSortOrder());
        rb.put("move", 0);

        params.put("consumer_account", rb.getJson());

        getConsumerSession().sendConsumerSet(resultCallback, params, requestString);

    }

    public synchronized String getMerchantAccount() {
        return isConfigured() ? ResponseCache.getCachedShopInfo().getSettings().getRedirectErrorUrl() : null;
    }

    public void setPartnerId(final String id) {
        partnerId = id;
    }

    /**
     * Once ready, sends consumercancel for one payment id, without a cache mode. Accepted and
     * rejected responses both go to resultCallback.
     */
    public synchronized void cancelConsumerPayment(final ResultCallback resultCallback, final String id) {

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.onResponse(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {

                    @Override
                    public boolean accepts(Response2 r) {
                        resultCallback.onResponse(r);
                        return true;
                    }

                    @Override
                    public boolean rejects(Response2 r) {
                        resultCallback.onResponse(r);
                        return true;
                    }
                });

                final ApiRequest request = new ApiRequest("consumercancel", ParserFactory.newInfoParser(), ParserFactory.newPaymentParser(), null, null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                request.putParam("id", id);
                hrc.execute(request);
            }

        });

    }

    public String getServiceInfoUrl() {
        final Checkout checkoutInfo = ResponseCache.getCachedShopInfo();

        if (checkoutInfo == null) {
            return "";
        }

        return checkoutInfo.getTitle();
    }

    /**
     * Uses getMerchantSecret and getMerchantPin as shop credentials. The not-ready failure goes to
     * accepts, while missing credentials go to rejects with internal code 22 and nothing is sent.
     */
    public synchronized void requestPasswordReset(final ItemFilter resultCallback, final String phoneOrEmail, final String requestString) {

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.accepts(r);
                    return;
                }

                final String shopId = MilaFen.getInstance().getMerchantSecret();
                final String shopPassword = MilaFen.getInstance().getMerchantPin();

                if (shopId != null && !shopId.isEmpty() && shopPassword != null && !shopPassword.isEmpty()) {
                    final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), resultCallback);

                    final ApiRequest request = new ApiRequest("consumerlostpassword", ParserFactory.newInfoParser(), new EmptyResponseParser(), requestString, null);
                    request.setShopId(shopId);
                    request.setShopPassword(shopPassword);
                    request.putParam("login_identity", phoneOrEmail);
                    request.putParam("login_password", "-");
                    hrc.execute(request);
                } else {
                    Response2 re = new Response2();
                    re.setInternalErrCode(22);
                    resultCallback.rejects(re);
                }
            }

        });

    }

    /**
     * Intersects the client list with the server's. Without cached serverinfo the server list is
     * empty, so the result is empty, whereas resolveLanguage falls back to the client list.
     * Example: client en, fi, sv, ru and server en, fi, de gives en, fi.
     */
    public synchronized ArrayList getSupportedLanguages() {

        ArrayList languages = new ArrayList();

        final BillingInfo si = ResponseCache.getCachedServerInfo();
        if (si != null) {
            languages = si.getItems();
        }

        ArrayList lang = new ArrayList(supportedLanguages);

        for (Object i : supportedLanguages) {
            if (!languages.contains(i)) {
                lang.remove(i);
            }
        }

        return lang;
    }

    public void setConsumerPin(final String pin) {
        getConsumerSession().setConsumerPin(pin);
    }

    /**
     * No ensureReady. id is sent only for a non-empty ref, while text and category are added as
     * given.
     */
    public synchronized void sendDispute(final ResultCallback resultCallback, final String ref, final String disputeDescription, final String disputeCategory, final String requestString) {

        final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), new ItemFilter() {
            @Override
            public boolean accepts(Response2 r) {
                resultCallback.onResponse(r);

                return false;
            }

            @Override
            public boolean rejects(Response2 r) {
                resultCallback.onResponse(r);
                return false;
            }
        });

        final ApiRequest request = new ApiRequest("consumerdispute", ParserFactory.newInfoParser(), ParserFactory.newErrorParser(), requestString, null);

        if (ref != null && !ref.isEmpty()) {
            request.putParam("id", ref);
        }

        request.putParam("text", disputeDescription);
        request.putParam("category", disputeCategory);
        request.putParam("login_identity", getConsumerSession().getUserLogin());
        hrc.execute(request);
    }

    /**
     * Looks up the current language in the shop's extras JSON, then "en", and otherwise returns
     * "". Example: language "sv" with extras only for fi and en gives the en value.
     */
    public String getLocalizedTimetablesUrl() {
        final Checkout checkoutInfo = ResponseCache.getCachedShopInfo();

        if (checkoutInfo == null) {
            return "";
        }

        final String key = getCurrentLanguage();
        final JSONObject descriptionData = checkoutInfo.getExtras();
        String result = "";

        if(descriptionData != null && descriptionData.length() > 0) {
            if(descriptionData.has(key)) {
                result = descriptionData.optString(key, "");
            } else if(descriptionData.has("en")) {
                result = descriptionData.optString("en", "");
            }
        }

        return result;
    }

    public void setConsumerEmail(final String email) {
        getConsumerSession().setConsumerPin(email);
    }

    public synchronized void queryConsumer(final ItemFilter callback, HashMap params, final String cacheMode, final boolean isLogin) {
        MilaFen.getInstance().consumerSession.queryConsumer(callback, params, cacheMode, isLogin);
    }

    public ConsumerExternalIds getStore() {
        return store;
    }

    public void setConsumerAddress(final String prefValue) {
        getConsumerSession().setPasswordValue(prefValue);
    }

    /**
     * Requests one file once ready. The ref is wrapped in a one-element list, and the command
     * becomes "consumergetfile_<ref>", giving each ref its own command name. Anonymous users send
     * "-" credentials plus query_language from getCurrentLanguage.
     */
    public synchronized void fetchFile(final ItemFilter resultCallback, final String ref, final String timestamp) {

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.accepts(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), resultCallback);

                final ApiRequest request = new ApiRequest("consumergetfile", ParserFactory.newInfoParser(), ParserFactory.newAttachmentParser(), timestamp, null);

                ArrayList param = new ArrayList();
                param.add(ref);
                request.putParam("id", param);
                request.setOverrideCommand("consumergetfile_" + ref);

                if (!MilaFen.getInstance().getConsumerSession().isLoggedIn()) {
                    request.putParam("login_identity", "-");
                    request.putParam("login_password", "-");
                    request.putParam("query_language", getCurrentLanguage());
                } else {
                    request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                }

                hrc.execute(request);
            }

        });

    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setConsumerVerified(final boolean verified) {
        getConsumerSession().setAllowsLogout(verified);
    }

    /**
     * List counterpart of fetchFile without the command override, so all refs share
     * "consumergetfile". Anonymous requests take the language from the default Locale instead of
     * getCurrentLanguage.
     */
    public synchronized void fetchConsumerFile(final ItemFilter resultCallback, final List ref, final String timestamp) {

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    resultCallback.accepts(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), resultCallback);

                final ApiRequest request = new ApiRequest("consumergetfile", ParserFactory.newInfoParser(), ParserFactory.newAttachmentParser(), timestamp, null);
                request.putParam("id", ref);

                if (!MilaFen.getInstance().getConsumerSession().isLoggedIn()) {
                    request.putParam("login_identity", "-");
                    request.putParam("login_password", "-");
                    request.putParam("query_language", Locale.getDefault().getLanguage());
                } else {
                    request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                }

                hrc.execute(request);
            }

        });

    }

    public UserManager getConsumerSession() {
        return consumerSession;
    }

    public void setConsumerCity(final String prefValue) {
        getConsumerSession().setCountryCode(prefValue);
    }

    /**
     * A null callback is tolerated only on the not-ready path. When ready, it sends only
     * login_identity, with requestString as the fourth request argument.
     */
    public synchronized void fetchShopProductById(final ItemFilter resultCallback, final String requestString) {

        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 r) {
                if (!ready) {
                    if (resultCallback != null) resultCallback.accepts(r);
                    return;
                }

                final HttpApiTask hrc = new HttpApiTask(getBaseUrl(), resultCallback);

                final ApiRequest request = new ApiRequest("consumershopproduct", ParserFactory.newInfoParser(), ParserFactory.newShopProductParser(), requestString, null);
                request.putParam("login_identity", MilaFen.this.getConsumerSession().getUserLogin());
                hrc.execute(request);

            }

        });

    }

    public String getConsumerLogin() {
        return getConsumerSession().getUserLogin();
    }

    public void setConsumerLanguage(final String lang) {
        getConsumerSession().setPreferredLanguage(lang);
    }

    public Context getAppContext() {
        return getContext();
    }

    /**
     * The shop password from initShop; fetchConsumer refuses to log in without it.
     */
    public String getAppKey() {
        return getPassword();
    }

    /**
     * AesCipher key for the values the session keeps encrypted on this device: the device id, so
     * what one session object encrypts another can decrypt.
     */
    public String getCryptoKey() {
        return getDeviceId();
    }

    /**
     * Returns the same device id as getCryptoKey and getCipherKey.
     */
    public String getDeviceKey() {
        return getDeviceId();
    }

    public String getCipherKey() {
        return getDeviceId();
    }

    /**
     * The remote logger, switched on and off with the consumer's debug mode.
     */
    public RemoteLogger getDebugSettings() {
        return remoteLogger;
    }

    /**
     * Returns the process-wide FeatureFlags singleton, not state held by this object.
     */
    public FeatureFlags getFeatures() {
        return FeatureFlags.getInstance();
    }

}
