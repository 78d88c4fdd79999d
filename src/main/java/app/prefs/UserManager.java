/*
 * Keeps the signed-in consumer's persisted state in a UserPreferences session and talks to the
 * consumer web API on its behalf. init(Context) must run first: it builds the session from the
 * "SessionCache" shared preferences, and until that succeeds the field stays null, so the
 * null-checked getters return "", 0 or false while the others throw. Each network method waits for
 * MilaFen.ensureReady, builds ApiRequest objects signed with MilaFen merchant credentials, and
 * runs them through a RequestChain or a single HttpApiTask; when MilaFen is not ready, its
 * response goes straight to the caller. Accepted, non-cached responses flow back through
 * handleResponse and storeServices into the session. ConsumerState exposes that same session as a
 * ProfileSource.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.MilaFen;
import app.account.ConsumerParser;
import app.account.JsonRequestBuilder;
import app.account.ParserFactory;
import app.callback.CancelCheck;
import app.callback.ItemFilter;
import app.crypto.AesCipher;
import app.crypto.AnalyticsEvents;
import app.crypto.JsonHelper;
import app.http4.HttpApiTask;
import app.http4.WebServiceCache;
import app.model.Account;
import app.model.Response2;
import app.model.UserProfile;
import app.request.ApiRequest;
import app.request.RequestChain;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {

    /**
     * Stays null until init creates it, and also stays null if the UserPreferences constructor
     * throws there. Accessors that test it return a fixed default without it. Accessors that call
     * it directly need init to have succeeded first.
     */
    private UserPreferences session = null;
    /**
     * Created once, and the same instance is handed out by getState and getProfile. It holds no
     * data of its own and reads the session on every call.
     */
    private ConsumerState state = new ConsumerState();
    /**
     * Told the current consumer id, with the application context, after each login response and
     * each accepted queryConsumer response.
     */
    private Preferences cache = new Preferences();

    /**
     * Builds the callback for the consumerget step of a login chain. Status 64 returns false
     * before anything is stored. Otherwise it optionally resets session state, writes the response
     * into the session, swaps the per-user cache when the user id changes, records the new id,
     * resends the FCM token if the server's copy differs, and may insert a virtual_email
     * consumerset into the same chain.
     */
    private ResultCallback createLoginCallback(final RequestChain chain, final boolean purge) {
        return new ResultCallback() {
            @Override
            public boolean onResponse(Response2 resp) {
                // With status 64 the session, the cache user and the cached user id are all left
                // as they were before the login.
                if (resp.getStatusCode() == 64) {
                    return false;
                }
                // The reset runs before handleResponse writes the new consumer, so state left from
                // the earlier session is cleared first rather than wiping the fresh data. Password
                // logins pass purge only when explicit credentials were given; OAuth logins always
                // pass true.
                if (purge) {
                    session.resetSessionState();
                }
                final UserProfile p = (UserProfile) resp.getDataAs(UserProfile.class);
                handleResponse(resp);
                // The previous id must be read before setCachedUserId below overwrites it.
                // Example: stored "A", response "B" clears the cache folder of "A". Stored "" or
                // null, or stored "B", clears nothing.
                String lastId = getCachedUserId();
                String currentId = p.getUserId();
                if (lastId != null && !lastId.isEmpty() && !lastId.equals(currentId)) {
                    new StringBuilder().append("Deleting previous user cache directory: ").append(WebServiceCache.getInstance().getUserFolder(lastId));
                    deleteCacheDirectory(lastId);
                }
                cache.setUser(currentId, MilaFen.getInstance().getContext());
                chain.setFallback(resp);
                // The server's value, read through getMiddleName, is compared with the locally
                // held FCM token. A mismatch triggers updateFcmToken, which sends its own
                // consumerset outside this chain, once MilaFen is ready.
                if (!p.getMiddleName().equals(session.getFcmToken())) {
                    new StringBuilder().append("FCM token server: ").append(p.getMiddleName()).append(" vs local: ").append(session.getFcmToken()).append(" updating...");
                    updateFcmToken();
                }
                // From here on, getCachedUserId returns this consumer's id, which the next login
                // compares against.
                setCachedUserId(currentId);
                // The virtual_email step is added only when no virtual consumer is in use, the
                // VIRTUAL_EMAIL feature is enabled, and MilaFen has a non-empty account number.
                if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse() && MilaFen.getInstance().getFeatures().isEnabled("VIRTUAL_EMAIL")) {
                    String account = MilaFen.getInstance().getAccountNumber();
                    if (account != null && !account.isEmpty()) {
                        // The account number is wrapped in keystore JSON under
                        // consumer_dict_keystore, the same shape that setConsumerDict produces,
                        // and is sent as a consumerset for the current login identity.
                        JsonRequestBuilder builder = new JsonRequestBuilder();
                        builder.reset();
                        builder.put("virtual_email", account);
                        HashMap<String, Object> consumerDict = new HashMap<>();
                        consumerDict.put("consumer_dict_keystore", builder.getJson());
                        ApiRequest r = new ApiRequest("consumerset", ParserFactory.newInfoParser(), ParserFactory.newConsumerParser(), "force_skip_cache", null);
                        r.putParam("login_identity", getUserLogin());
                        r.setShopId(MilaFen.getInstance().getMerchantId());
                        r.setShopPassword(MilaFen.getInstance().getMerchantKey());
                        r.putAllParams(consumerDict);
                        // The response to the inserted consumerset is handled by
                        // createSmsVerifyCallback, which receives the login profile so it can put
                        // that profile back in place of the consumerset payload.
                        chain.insertRequest(r, createSmsVerifyCallback(chain, p));
                    }
                }
                return true;
            }
        };
    }

    /**
     * Only status 16 that carries a pending "smsverify" id is special-cased. The response's data
     * is replaced with the consumer profile from the login step and false is returned. Every other
     * response returns true unchanged.
     */
    private ResultCallback createSmsVerifyCallback(final RequestChain chain, final UserProfile profile) {
        return new ResultCallback() {
            @Override
            public boolean onResponse(Response2 resp) {
                if (resp.getStatusCode() == 16 && resp.hasPendingId("smsverify")) {
                    resp.setData(profile);
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Handles the consumertransaction step. It applies the same status-64 test as the login
     * callback and stores nothing in the session.
     */
    private ResultCallback createTransactionCallback(final RequestChain chain) {
        return new ResultCallback() {
            @Override
            public boolean onResponse(Response2 resp) {
                if (resp.getStatusCode() == 64) {
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Writes a response into the session only when it is accepted and did not come from the cache,
     * so replaying a cached response never rewrites stored state. The JSON always goes to
     * updateConsumer. Services and debug flags are refreshed only when the data's class is exactly
     * UserProfile; a subclass would not match the getClass comparison.
     */
    private void handleResponse(Response2 resp) {
        if (!resp.isAccepted() || resp.isCached()) {
            return;
        }
        Object data = resp.getData();
        JSONObject json = resp.getJson();
        this.session.updateConsumer(json);
        final UserProfile p = data.getClass().equals(UserProfile.class) ? (UserProfile) data : null;
        if (p != null) {
            storeServices(p);
            applyDebugFlags(p);
        }
    }

    // Turns debug mode on when the consumer carries the "DEBUG_1" flag.
    private void applyDebugFlags(UserProfile profile) {
        if (profile != null) {
            // Each product entry is cast to String and compared case-sensitively with "DEBUG_1". A
            // null list leaves debug false.
            ArrayList flags = profile.getProducts();
            boolean debug = false;
            if (flags != null) {
                for (Object flag : flags) {
                    if (((String) flag).equals("DEBUG_1")) {
                        debug = true;
                        break;
                    }
                }
            }
            // The flag is written even when false, so a DEBUG_1 flag removed on the server turns
            // debug off on the next accepted response. Session config and MilaFen debug settings
            // are kept in step.
            this.session.getConfig().setDebug(debug);
            MilaFen.getInstance().getDebugSettings().setEnabled(debug);
        }
    }

    /**
     * Reports false when init has not created a session; otherwise it reports the session config's
     * active flag.
     */
    private boolean isSessionActive() {
        UserPreferences userPreferences = session;
        if (userPreferences != null) {
            return userPreferences.getConfig().isActive();
        }
        return false;
    }

    /**
     * Stores the profile's payment-method list as the session's services. A non-empty list is
     * serialised as a JSON array string: ["emailverify","smsverify"] is stored as that text. An
     * empty list clears the stored services instead.
     */
    private void storeServices(UserProfile profile) {
        List consumerServices = profile.getPaymentMethods();
        if (!consumerServices.isEmpty()) {
            consumerServices.contains("emailverify");
            consumerServices.contains("smsverify");
            consumerServices.contains("onnistuu");
            JSONArray servicesArray = new JSONArray();
            for (String service : (List<String>) consumerServices) {
                servicesArray.put(service);
            }
            servicesArray.toString();
            this.session.setServices(servicesArray.toString());
            return;
        }
        this.session.clearServices();
    }

    /**
     * Decides how a consumer response reaches the outer filter. A null response becomes a
     * synthetic consumerget response with status 1, which is rejected. A pending response is
     * cached and accepted. An accepted response with payment methods triggers a registration
     * query, and its outcome is reported later through subFilter. Any other response is accepted
     * as it is.
     */
    private boolean handleRegisterResult(final Response2 resp, final ItemFilter filter) {
        if (resp == null) {
            return filter.rejects(new Response2("consumerget", 1, ""));
        }
        final UserProfile p = (UserProfile) resp.getData();
        if (resp.isAccepted()) {
            storeServices(p);
        }
        // Pending responses are cached under their request's override command, so a later request
        // with that command can find them. This test runs before the registration-query branch.
        if (resp.isPending()) {
            ApiRequest request = resp.getSession();
            WebServiceCache.getInstance().putResponse(request.getOverrideCommand(), resp);
            return filter.accepts(resp);
        }
        if (resp.isAccepted() && p != null && !p.getPaymentMethods().isEmpty()) {
            // Maps the registration query's status onto the outer filter. "accept" forwards the
            // original response. "pending" copies the query's pending ids onto the original
            // response and marks it pending. "reject" and "error" go through rejects. Any other
            // status returns true without notifying the outer filter.
            ItemFilter subFilter = new ItemFilter() {
                @Override
                public boolean accepts(Response2 r) {
                    String status = r.getStatus();
                    switch (status) {
                        case "accept":
                            r.setData(p);
                            return filter.accepts(resp);
                        case "reject":
                        case "error":
                            // This calls this sub-filter's own rejects, which forwards the
                            // original response, not the query's, to the outer filter.
                            return rejects(resp);
                        case "pending":
                            resp.setStatus("pending");
                            resp.setPendingIds(r.getPendingIds());
                            resp.setData(p);
                            return filter.accepts(resp);
                        default:
                            return true;
                    }
                }

                @Override
                public boolean rejects(Response2 resp2) {
                    return filter.rejects(resp2);
                }
            };
            // The profile's locale value is used as the registration id. When it is empty, no
            // query is sent, and this path returns true without ever calling the outer filter.
            String id = p.getLocale();
            if (!id.isEmpty()) {
                queryConsumerRegister(subFilter, id, null);
            }
            return true;
        }
        return filter.accepts(resp);
    }

    /**
     * Blank or null ids are ignored, so WebServiceCache.clearUser is only ever asked to clear a
     * named user's folder.
     */
    private void deleteCacheDirectory(String id) {
        if (id != null && !id.isEmpty()) {
            WebServiceCache.getInstance().clearUser(id);
        }
    }

    /**
     * The token is read inside the ready callback, not when this method is called, so a token
     * stored by onFcmTokenChanged before MilaFen is ready is the one that gets sent. Failures are
     * only logged, and the callback always returns true.
     */
    private synchronized void updateFcmToken() {
        new StringBuilder().append("Updating FCM token to: ").append(this.session.getFcmToken());
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    Log.e("UserManager", "Error updating consumer");
                    return;
                }
                HashMap<String, Object> consumerDict = new HashMap<>();
                consumerDict.put("consumer_fcm_token", session.getFcmToken());
                sendConsumerSet(r -> {
                    if (!r.isAccepted()) {
                        Log.e("UserManager", "Failed to update FCM token");
                    }
                    return true;
                }, consumerDict, "force_skip_cache");
            }
        });
    }

    /**
     * Not ready: MilaFen's response is passed straight to the callback. Otherwise the chain sends
     * login first and transactions second, so the session is updated before transactions arrive.
     * The login callback may slip a consumerset in between.
     */
    private void onLoginResult(ResultCallback callback, HashMap consumerDict, String userLogin, String password, boolean purge, boolean ready, Response2 resp) {
        if (!ready) {
            callback.onResponse(resp);
            return;
        }
        RequestChain chain = new RequestChain(callback, true);
        // Both requests carry the caller's consumerDict as their last constructor argument. Only
        // the login request gets the merchant id and key and the "login" session tag.
        ApiRequest r1 = new ApiRequest("consumerget", ParserFactory.newInfoParser(), new ConsumerParser(), "force_skip_cache", consumerDict);
        r1.setSession("login");
        r1.putParam("login_identity", userLogin);
        r1.putParam("login_password", password);
        r1.putParam("reference", AnalyticsEvents.buildReference("login", "login of loginAndGetTransactions"));
        r1.setShopId(MilaFen.getInstance().getMerchantId());
        r1.setShopPassword(MilaFen.getInstance().getMerchantKey());
        // purge is passed through from fetchConsumer, so only an explicit-credential login resets
        // session state when its response arrives.
        chain.addRequest(r1, createLoginCallback(chain, purge));
        ApiRequest r2 = new ApiRequest("consumertransaction", ParserFactory.newInfoParser(), ParserFactory.newTransactionParser(), "force_skip_cache", consumerDict);
        r2.putParam("reference", AnalyticsEvents.buildReference("login", "transactions of loginAndGetTransactions"));
        r2.putParam("login_identity", userLogin);
        r2.putParam("query_display", Boolean.TRUE);
        chain.addRequest(r2, createTransactionCallback(chain));
        chain.start(MilaFen.getInstance().getBaseUrl());
    }

    /**
     * Works like onLoginResult, but the first request is consumeroauth with provider, token and
     * language. It is signed with the merchant token and account instead of the merchant id and
     * key, and its login callback always purges session state.
     */
    private void onOauthLoginResult(ResultCallback callback, HashMap consumerDict, String provider, String token, String userLogin, boolean ready, Response2 resp) {
        if (!ready) {
            callback.onResponse(resp);
            return;
        }
        RequestChain chain = new RequestChain(callback, true);
        ApiRequest r1 = new ApiRequest("consumeroauth", ParserFactory.newInfoParser(), new ConsumerParser(), "force_skip_cache", consumerDict);
        r1.putParam("consumer_str_language", getLanguage());
        r1.setSession("login");
        r1.putParam("provider", provider);
        r1.putParam("token", token);
        r1.setShopId(MilaFen.getInstance().getMerchantToken());
        r1.setShopPassword(MilaFen.getInstance().getMerchantAccount());
        r1.putParam("reference", AnalyticsEvents.buildReference("login", "login of loginAndGetTransactions"));
        chain.addRequest(r1, createLoginCallback(chain, true));
        ApiRequest r2 = new ApiRequest("consumertransaction", ParserFactory.newInfoParser(), ParserFactory.newTransactionParser(), "force_skip_cache", consumerDict);
        r2.putParam("reference", AnalyticsEvents.buildReference("login", "transactions of loginAndGetTransactions"));
        r2.putParam("login_identity", userLogin);
        r2.putParam("query_display", Boolean.TRUE);
        chain.addRequest(r2, createTransactionCallback(chain));
        chain.start(MilaFen.getInstance().getBaseUrl());
    }

    /**
     * Ignored before init. A null token is stored as "", so the equality test and later
     * comparisons never see null. An unchanged token returns without writing. A changed token is
     * always stored, but it is sent to the server only when offline mode, lost-password use and
     * notifications are all on. Otherwise the next login's server comparison in
     * createLoginCallback sends it.
     */
    public void onFcmTokenChanged(String fcmToken) {
        if (session == null) {
            return;
        }
        new StringBuilder().append("New fcm token: ").append(fcmToken).append(" prev was: ").append(session.getFcmToken());
        if (fcmToken == null) {
            fcmToken = "";
        }
        if (session.getFcmToken().equals(fcmToken)) {
            return;
        }
        session.setFcmToken(fcmToken);
        if (session.isOfflineMode() && session.isLostPasswordUsed() && isNotificationsEnabled()) {
            updateFcmToken();
        }
    }

    /**
     * Calls the session directly, so it needs init first; the same holds for the other
     * synchronized getters and setters that do not test session.
     */
    public synchronized boolean isNotificationsEnabled() {
        return session.isNotificationsEnabled();
    }

    /**
     * The alert notification switch, stored once under notification_enabled.
     */
    public synchronized boolean isNotificationEnabled() {
        return session.isNotificationEnabled();
    }

    public synchronized void setNotificationEnabled(boolean enabled) {
        session.setNotificationEnabled(enabled);
    }

    public synchronized boolean hasVirtualLogin() {
        return !session.getVirtualUser().isEmpty();
    }

    public synchronized boolean hasVirtualPassword() {
        return !session.getVirtualPassword().isEmpty();
    }

    public Preferences getCache() {
        return this.cache;
    }

    public ProfileSource getState() {
        return this.state;
    }

    /**
     * Reads the stored password and returns "" without a session. getOtpValue reads the same value
     * but logs an error and returns null instead.
     */
    public String getOtp() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getPassword() : "";
    }

    public String getFcmToken() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getFcmToken() : "";
    }

    public String getPreferredCurrency() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getPreferredCurrency() : "";
    }

    /**
     * Returns the id that setCachedUserId stored, or "" without a session. createLoginCallback
     * treats both "" and null as having no previous user.
     */
    public String getCachedUserId() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getPreviousLogin() : "";
    }

    public String getConsumerNumberValue() {
        return this.session.getConsumerNumberValue();
    }

    /**
     * Uses the device language only when MilaFen lists it as supported. Example: a supported "fi"
     * returns "fi", while an unsupported "xx" returns "en". The session is not consulted.
     */
    public String getLanguage() {
        String deviceLanguage = MilaFen.getInstance().getDeviceLanguage();
        if (!MilaFen.getInstance().getSupportedLanguages().contains(deviceLanguage)) {
            return "en";
        }
        return deviceLanguage;
    }

    public String getPhone() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getPhone() : "";
    }

    public String getVirtualUser() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getVirtualUser() : "";
    }

    public String getVirtualCode() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getVirtualCode() : "";
    }

    public String getLoginVirtualRealPassword() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getLoginVirtualRealPassword() : "";
    }

    public String getSessionToken() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getSessionToken() : "";
    }

    public int getGridDisplayType() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getGridDisplayType() : 0;
    }

    public Boolean getMarketingOptIn() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getMarketingOptIn() : Boolean.FALSE;
    }

    public Boolean getPrivacyAccepted() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getPrivacyAccepted() : Boolean.FALSE;
    }

    public String getAccountLabel() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getAccountLabel() : "";
    }

    public String getChangersUuid() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getConsumerString("consumer_str_changers_uuid", "") : "";
    }

    public String getUserLogin() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getUserLogin() : "";
    }

    public String getDeviceId() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getDeviceId() : "";
    }

    /**
     * Returns a String, so callers such as queryConsumer use String.contains on it, a substring
     * test: any stored value that contains "en" matches the language "en".
     */
    public String getSupportedLanguages() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getSupportedLanguages() : "";
    }

    /**
     * Unlike getOtp, this returns null when there is no session, so callers must handle null.
     */
    public synchronized String getOtpValue() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            return userPreferences.getPassword();
        }
        Log.e("UserManager", "cannot getOTP. Connection is missing..!");
        return null;
    }

    /**
     * Looks up a keystore value in the stored consumer by key, with no null check on the session.
     */
    public String getSetting(String key) {
        return this.session.getKeystoreValue(key);
    }

    public int getBuildVersion() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getBuildVersion() : 0;
    }

    public int getPinAttempts() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getPinAttempts() : 0;
    }

    public int getSessionCount() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getSessionCount() : 0;
    }

    /**
     * resolveDisplayValue uses the first account this returns to pick a price.
     */
    public ArrayList filterAccounts(ArrayList accounts) {
        return this.session.filterByIds(accounts);
    }

    public ArrayList getServices() {
        return this.session.getServices();
    }

    public ArrayList getExternalIds() {
        return this.session.getExternalIds();
    }

    public ArrayList getAccounts() {
        return this.session.getAccounts();
    }

    public synchronized Account getAccount(String type) {
        return this.session.getAccount(type);
    }

    /**
     * The bonus account kept for the product's category (its merchant), or the first bonus account
     * when the category is empty.
     */
    public synchronized Account findAccountForCategory(String category) {
        return this.session.findBonusItem(category);
    }

    public synchronized Account getSelectedAccount() {
        return this.session.getDefaultAccount();
    }

    /**
     * Without a session the level is 3; otherwise the session's level for that product key is
     * returned.
     */
    public int getLicenseLevel(String productKey) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            return userPreferences.getLicenseLevel(productKey);
        }
        return 3;
    }

    public boolean isConfigActive() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            SessionConfig config = userPreferences.getConfig();
            if (config != null) {
                return config.isActive();
            }
        }
        return false;
    }

    public boolean isVirtualAccount() {
        return this.session.isVirtualAccount();
    }

    public boolean isReceiptRequested() {
        return this.session.isReceiptRequested();
    }

    /**
     * True without a session, or when the stored account id is 3 or more. Example: id 2 gives
     * false and id 3 gives true. hasValidToken returns the negation.
     */
    public boolean isSessionExpired() {
        UserPreferences userPreferences = this.session;
        return userPreferences == null || userPreferences.getAccountId() >= 3L;
    }

    public boolean isOfflineMode() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isOfflineMode() : false;
    }

    public boolean isTermsAccepted() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isTermsAccepted() : false;
    }

    public boolean isFavoriteToggle() {
        return this.session.isFavoriteToggle();
    }

    /**
     * True only when a session exists and it holds consumer JSON; an empty session or no session
     * gives false.
     */
    public boolean hasConsumer() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.getConsumerJson() != null : false;
    }

    public boolean isLoginUser() {
        return !this.session.getUserLogin().isEmpty();
    }

    public boolean isLoggedIn() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isLoggedIn() : false;
    }

    public boolean isConsumerEnabled() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isConsumerActive() : false;
    }

    public boolean isTermsMissing() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            return userPreferences.isTermsMissing();
        }
        return false;
    }

    public boolean isConsentGiven() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isConsentGiven() : false;
    }

    public boolean hasStoredLanguage() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.hasPreferredLanguage() : false;
    }

    public boolean isPushServiceInfo() {
        return this.session.isPushServiceInfo();
    }

    public boolean isDebugMode() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isConsentGiven() : false;
    }

    public boolean isAutoLoginEnabled() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isAutoLoginEnabled() : false;
    }

    public boolean isPinRequired() {
        return this.session.isPinRequired();
    }

    public boolean isLostPasswordUsed() {
        return this.session.isLostPasswordUsed();
    }

    public boolean hasActiveProducts() {
        return this.session.hasActiveProducts();
    }

    /**
     * getRegistration is called twice, and the result is true only for a non-null, non-empty
     * value.
     */
    public synchronized boolean isRegistered() {
        return this.session.getRegistration() != null && !this.session.getRegistration().isEmpty();
    }

    /**
     * Both arguments must be non-empty. The phone value is decrypted with MilaFen's crypto key,
     * and the result is true when the decryption yields a non-empty string. testEmail is only
     * checked for being present.
     */
    public boolean isValidPhone(String testEmail, String phone) {
        if (phone != null && !phone.isEmpty() && testEmail != null && !testEmail.isEmpty()) {
            AesCipher cipher = new AesCipher();
            String hash = cipher.decrypt(phone, MilaFen.getInstance().getCryptoKey());
            return !hash.isEmpty();
        }
        return false;
    }

    /**
     * The cleanup is placed inside the CancelCheck handed to HttpApiTask.shutdownAll, so it runs
     * only when shutdownAll calls isCancelled. It clears the cache directories, resets user data,
     * then calls the caller's check and ignores its answer. The method returns true at once,
     * whether or not that cleanup has run yet.
     */
    public synchronized boolean clearUserData(final CancelCheck check) {
        HttpApiTask.shutdownAll(new CancelCheck() {
            @Override
            public boolean isCancelled() {
                WebServiceCache.getInstance().clearCacheDirs();
                UserManager.this.session.resetUserData();
                check.isCancelled();
                return true;
            }
        });
        return true;
    }

    /**
     * Same deferred pattern as clearUserData, with no cleanup: only the caller's check is invoked
     * once shutdownAll calls isCancelled.
     */
    public synchronized boolean shutdownTasks(final CancelCheck check) {
        HttpApiTask.shutdownAll(new CancelCheck() {
            @Override
            public boolean isCancelled() {
                check.isCancelled();
                return true;
            }
        });
        return true;
    }

    /**
     * Extends clearUserData by clearing the stored login before resetUserData. The caller's check
     * is called last, after all of the cleanup.
     */
    public synchronized boolean logoutAndNotify(final CancelCheck check) {
        HttpApiTask.shutdownAll(new CancelCheck() {
            @Override
            public boolean isCancelled() {
                WebServiceCache.getInstance().clearCacheDirs();
                clearLoginData();
                UserManager.this.session.resetUserData();
                check.isCancelled();
                return true;
            }
        });
        return true;
    }

    public synchronized boolean isConsumerActive() {
        return this.session.isConsumerActive();
    }

    /**
     * The widest reset: it empties the whole web cache and its directories, then clears the
     * password and login before resetUserData. As in the other shutdown methods, all of this waits
     * for shutdownAll to call isCancelled.
     */
    public synchronized void clearEverything(final CancelCheck check) {
        HttpApiTask.shutdownAll(new CancelCheck() {
            @Override
            public boolean isCancelled() {
                WebServiceCache.getInstance().clearAll();
                WebServiceCache.getInstance().clearCacheDirs();
                UserManager.this.session.clearPassword();
                UserManager.this.session.clearLogin();
                UserManager.this.session.resetUserData();
                check.isCancelled();
                return true;
            }
        });
    }

    public void clearLoginData() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.clearLogin();
        }
    }

    public void logoutAll() {
        this.session.logoutAll();
    }

    public synchronized void clearSession() {
        this.session.clearSessionTokens();
    }

    public synchronized void clearOtp() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.clearPassword();
        }
    }

    public synchronized void clearLoginVirtual() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.clearLoginVirtual();
        }
    }

    public void refreshSession() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.refreshConsumer();
        }
    }

    /**
     * When the show_data_saving_alert flag is false, logout is switched off; otherwise the
     * session is left unchanged.
     */
    public void refreshSessionIfNeeded() {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null && !userPreferences.isShowDataSavingAlert()) {
            this.session.setAllowsLogout(false);
        }
    }

    public synchronized void resetSession() {
        this.session.resetSession();
    }

    /**
     * Sets the status code back to 0 and allows logout again. There is no null check, so init must
     * have run.
     */
    public void resetStatus() {
        this.session.setStatusCode(0);
        this.session.setAllowsLogout(true);
    }

    public void setAllowsLogout(boolean allowsLogout) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setAllowsLogout(allowsLogout);
        }
    }

    public synchronized void setFailedLoginCount(int count) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setFailedLoginCount(count);
        }
    }

    public synchronized void setLoginAttempts(int count) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setLoginAttempts(count);
        }
    }

    public synchronized void setAutoSync(boolean autoSync) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setAutoSync(autoSync);
        }
    }

    public synchronized void setVirtualEmailAdded(boolean added) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setVirtualEmailAdded(added);
        }
    }

    public synchronized void setPreferredLanguage(String language) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setPreferredLanguage(language);
        }
    }

    public void setLoginVirtualRealPassword(String password) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setLoginVirtualRealPassword(password);
        }
    }

    public void setIntroShown(boolean shown) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setHasSubscriptions(shown);
        }
    }

    public void setShowDataSavingAlert(boolean show) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setShowDataSavingAlert(show);
        }
    }

    public synchronized void setRegisteredUser(String isRegistered) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setRegisteredUser(isRegistered);
        }
    }

    public void setTravelcardAlertSeen(boolean seen) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setTravelcardAlertSeen(seen);
        }
    }

    public synchronized void setCountryCode(String code) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setCountryCode(code);
        }
    }

    public void setStartupPage(int page) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setStartupPage(page);
        }
    }

    public void setMarketingConsent(boolean consent) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setMarketingConsent(consent);
        }
    }

    public void setGridDisplayType(int displayType) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setGridDisplayType(displayType);
        }
    }

    public void setFavoriteToggle(boolean enabled) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setFavoriteToggle(enabled);
        }
    }

    public void setLostPasswordUsed(boolean used) {
        this.session.setLostPasswordUsed(used);
    }

    public synchronized void setLocale(String locale) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setLocale(locale);
        }
    }

    public void setSessionKey(String key) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setSessionKey(key);
        }
    }

    public synchronized void setTrackingEnabled(boolean trackable) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setTrackingEnabled(trackable);
        }
    }

    public void setLastSyncToken(String userToken) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setLastSyncToken(userToken);
        }
    }

    public void setCustomerReference(String reference) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setCustomerReference(reference);
        }
    }

    public void setNewsletterOptIn(Boolean opt) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setNewsletterOptIn(opt);
        }
    }

    /**
     * Without a session the value is dropped and an error is logged. setPassword forwards here.
     */
    public void setPasswordValue(String password) {
        new StringBuilder().append("set setPassword ").append(password);
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setPasswordRegistered(password);
        } else {
            Log.e("UserManager", "cannot store PW / OTP. Connection is missing..!");
        }
    }

    public void setLoginUser(String user) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setLoginUser(user);
        }
    }

    public void setFlag(Boolean flag) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setChangersFlag(flag);
        }
    }

    public synchronized void setValue(String value) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setDeviceToken(value);
        }
    }

    public synchronized void setVirtualPassword(String value) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setVirtualPassword(value);
        }
    }

    public void setVirtualUser(String user) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setVirtualUser(user);
        }
    }

    public void setCachedUserId(String userId) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setPreviousLogin(userId);
        }
    }

    /**
     * Sends consumer_push_serviceinfo as a boolean consumerset once MilaFen is ready. When MilaFen
     * is not ready, or the server does not accept it, only a log line records it; nothing is
     * retried.
     */
    public void setFcmTopicAllow(final boolean allow) {
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    Log.e("UserManager", "Error updating consumer");
                    return;
                }
                HashMap<String, Object> consumerDict = new HashMap<>();
                consumerDict.put("consumer_push_serviceinfo", Boolean.valueOf(allow));
                sendConsumerSet(r -> {
                    if (!r.isAccepted()) {
                        Log.e("UserManager", "Failed to update FCM topic subscription allow");
                    }
                    return true;
                }, consumerDict, "force_skip_cache");
            }
        });
    }

    /**
     * Empty login and password make fetchConsumer reuse the stored credentials with purge off.
     */
    public synchronized void autoLogin(ResultCallback callback) {
        fetchConsumer(callback, "", "", AnalyticsEvents.buildReferenceMap("login", "Auto login"));
    }

    /**
     * Goes through setConsumerDict, so "_TERMS" travels inside the keystore JSON. The literal
     * string "{timestamp}" is what this code sends as its value.
     */
    public void acceptTerms(ResultCallback callback) {
        HashMap<String, Object> consumerDict = new HashMap<>(1);
        consumerDict.put("_TERMS", "{timestamp}");
        setConsumerDict(callback, consumerDict, "force_skip_cache");
    }

    /**
     * Without an app key, the callback gets a synthetic consumerget response with status 8194 and
     * no request is made. Only when both login and password are non-empty are they used, with
     * purge on, and the session state is reset first if the login matches the stored user. If
     * either is empty, both are replaced by the stored values. Example: ("a@b","pw") with stored
     * "a@b" resets and purges; ("a@b","") uses the stored pair.
     */
    public synchronized void fetchConsumer(ResultCallback callback, String userLogin, String password, HashMap consumerDict) {
        String appKey = MilaFen.getInstance().getAppKey();
        if (appKey == null || appKey.isEmpty()) {
            callback.onResponse(new Response2("consumerget", 8194, ""));
            return;
        }
        boolean purge;
        if (!userLogin.isEmpty() && !password.isEmpty()) {
            if (userLogin.equals(this.session.getUserLogin())) {
                this.session.resetSessionState();
            }
            purge = true;
        } else {
            userLogin = this.session.getUserLogin();
            password = this.session.getPassword();
            purge = false;
        }
        loadConsumerAsync(callback, userLogin, password, consumerDict, purge);
    }

    /**
     * Defers the login chain until MilaFen reports readiness, then hands both the readiness flag
     * and MilaFen's response to onLoginResult.
     */
    private synchronized void loadConsumerAsync(ResultCallback callback, String userLogin, String password, HashMap consumerDict, boolean purge) {
        MilaFen.getInstance().ensureReady((ready, resp) -> {
            onLoginResult(callback, consumerDict, userLogin, password, purge, ready, resp);
        });
    }

    /**
     * Sends a single consumerget through HttpApiTask. The wrapper stores services and consumer
     * JSON, sets the cache user and may adopt the consumer's language before handing the response
     * on. Unlike handleResponse, this path does not check the cached flag and leaves the debug
     * flags alone. isLogin is unboxed, so it must not be null.
     */
    public synchronized void queryConsumer(final ItemFilter filter, final HashMap params, final String cacheMode, final Boolean isLogin) {
        final ItemFilter wrapper = new ItemFilter() {
            @Override
            public boolean accepts(Response2 resp) {
                if (resp.isAccepted()) {
                    UserProfile profile = (UserProfile) resp.getDataAs(UserProfile.class);
                    if (profile != null) {
                        storeServices(profile);
                        JSONObject json = resp.getJson();
                        saveConsumerJson(json);
                        cache.setUser(profile.getUserId(), MilaFen.getInstance().getContext());
                        String language = profile.getLanguage();
                        // The language is written only when it has at least two characters, and
                        // either no language is stored or the stored languages string does not
                        // contain it. Example: "fi" with nothing stored is written; "f" or null is
                        // skipped.
                        if (language != null && language.length() >= 2) {
                            if (hasStoredLanguage()) {
                                if (!getSupportedLanguages().contains(language)) {
                                    new StringBuilder().append("Write Consumer's language ( ").append(language).append(" ) into preferences.");
                                    setPreferredLanguage(language);
                                }
                            } else {
                                new StringBuilder().append("Write Consumer's language ( ").append(language).append(" ) into preferences.");
                                setPreferredLanguage(language);
                            }
                        }
                    }
                    // Profiles with payment methods take the registration path, which may query
                    // again before the outer filter hears anything.
                    if (profile != null && !profile.getPaymentMethods().isEmpty()) {
                        return handleRegisterResult(resp, filter);
                    }
                }
                return filter.accepts(resp);
            }

            @Override
            public boolean rejects(Response2 resp) {
                filter.rejects(resp);
                return true;
            }
        };
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    // When MilaFen is not ready, its response goes to onSuccess, not onError.
                    filter.accepts(resp);
                    return;
                }
                // A single task with the wrapper as its filter; no RequestChain is involved.
                HttpApiTask task = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), wrapper);
                ApiRequest request = new ApiRequest("consumerget", ParserFactory.newInfoParser(), new ConsumerParser(), cacheMode, null);
                if (isLogin) {
                    request.setSession("login");
                }
                request.putParam("login_identity", getUserLogin());
                request.setShopId(MilaFen.getInstance().getMerchantId());
                request.setShopPassword(MilaFen.getInstance().getMerchantKey());
                request.putAllParams(params);
                task.execute(request);
            }
        });
    }

    /**
     * Sends a "query" request for the given id, signed with the merchant token and account. The
     * filter receives the response unwrapped, so nothing is stored in the session.
     * handleRegisterResult calls this with a null cacheMode.
     */
    public synchronized void queryConsumerRegister(final ItemFilter filter, final String registrationId, final String cacheMode) {
        new StringBuilder().append("queryConsumerRegister: ").append(registrationId);
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    filter.accepts(resp);
                    return;
                }
                HttpApiTask task = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), filter);
                ApiRequest request = new ApiRequest("query", ParserFactory.newInfoParser(), new ConsumerParser(), cacheMode, null);
                request.putParam("id", registrationId);
                request.putParam("login_identity", UserManager.this.session.getUserLogin());
                request.setShopId(MilaFen.getInstance().getMerchantToken());
                request.setShopPassword(MilaFen.getInstance().getMerchantAccount());
                task.execute(request);
            }
        });
    }

    /**
     * Runs one consumertransaction request through a RequestChain for the current login, with
     * query_display on and the caller's reference. The session is not updated from the result.
     */
    public synchronized void queryTransactions(final ResultCallback callback, final String reference, final String cacheMode) {
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    callback.onResponse(resp);
                    return;
                }
                RequestChain chain = new RequestChain(callback, true);
                ApiRequest r = new ApiRequest("consumertransaction", ParserFactory.newInfoParser(), ParserFactory.newTransactionParser(), cacheMode, null);
                r.putParam("login_identity", getUserLogin());
                r.putParam("query_display", Boolean.TRUE);
                r.putParam("reference", reference);
                chain.add(r);
                chain.start(MilaFen.getInstance().getBaseUrl());
            }
        });
    }

    /**
     * Fetches the consumer once through a chain; the "login" session tag is set only when
     * isNewLogin is true. The result is not written to the session here, which is why
     * fetchConsumerFields adds handleResponse itself.
     */
    public synchronized void queryConsumerGet(final ResultCallback callback, final String cacheMode, final String sessionKey, final Boolean isNewLogin) {
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    callback.onResponse(resp);
                    return;
                }
                RequestChain chain = new RequestChain(callback, true);
                ApiRequest r = new ApiRequest("consumerget", ParserFactory.newInfoParser(), ParserFactory.newConsumerParser(), cacheMode, null);
                if (isNewLogin.booleanValue()) {
                    r.setSession("login");
                }
                r.putParam("login_identity", getUserLogin());
                r.putParam("reference", sessionKey);
                r.setShopId(MilaFen.getInstance().getMerchantId());
                r.setShopPassword(MilaFen.getInstance().getMerchantKey());
                chain.add(r);
                chain.start(MilaFen.getInstance().getBaseUrl());
            }
        });
    }

    /**
     * Sends the dict entries as top-level consumerset parameters for the current login. On the
     * ready path, the wrapper runs handleResponse before the caller's callback, so accepted fresh
     * responses update the session first. When MilaFen is not ready, the raw callback gets
     * MilaFen's response and handleResponse is skipped.
     */
    public synchronized void sendConsumerSet(final ResultCallback callback, final HashMap consumerDict, final String cacheMode) {
        final ResultCallback wrapper = new ResultCallback() {
            @Override
            public boolean onResponse(Response2 resp) {
                handleResponse(resp);
                return callback.onResponse(resp);
            }
        };
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    callback.onResponse(resp);
                    return;
                }
                RequestChain chain = new RequestChain(wrapper, true);
                ApiRequest request = new ApiRequest("consumerset", ParserFactory.newInfoParser(), ParserFactory.newConsumerParser(), cacheMode, null);
                request.putParam("login_identity", getUserLogin());
                request.setShopId(MilaFen.getInstance().getMerchantId());
                request.setShopPassword(MilaFen.getInstance().getMerchantKey());
                request.putAllParams(consumerDict);
                chain.add(request);
                chain.start(MilaFen.getInstance().getBaseUrl());
            }
        });
    }

    /**
     * Sends one key/value pair as a top-level consumerset parameter, not inside the keystore JSON.
     * Readiness is awaited here and again inside sendConsumerSet.
     */
    public synchronized void setConsumerValue(final String key, final String value, final ResultCallback callback) {
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    callback.onResponse(resp);
                    return;
                }
                HashMap<String, Object> consumerDict = new HashMap<>();
                consumerDict.put(key, value);
                sendConsumerSet(callback, consumerDict, "force_skip_cache");
            }
        });
    }

    /**
     * A null or empty dict throws InvalidParameterException before any request. Each entry goes
     * into one keystore JSON object sent under consumer_dict_keystore. Example:
     * {"_TERMS":"{timestamp}"} becomes that JSON under that single key.
     */
    public synchronized void setConsumerDict(ResultCallback callback, HashMap consumerDict, String cacheMode) {
        if (consumerDict == null || consumerDict.isEmpty()) {
            throw new InvalidParameterException("Dict must contain values.");
        }
        JsonRequestBuilder builder = new JsonRequestBuilder();
        builder.reset();
        for (Map.Entry entry : (Set<Map.Entry>) consumerDict.entrySet()) {
            builder.put((String) entry.getKey(), entry.getValue());
        }
        HashMap<String, Object> consumerSet = new HashMap<>();
        consumerSet.put("consumer_dict_keystore", builder.getJson());
        sendConsumerSet(callback, consumerSet, cacheMode);
    }

    /**
     * A two-step change. A consumerget with the current password runs first; only when it is
     * accepted is the response stored and a consumerset with consumer_str_password sent. A refused
     * or rejected first step goes to the callback unchanged. A null currentPassword sends no
     * login_password parameter.
     */
    public synchronized void updatePassword(final ResultCallback callback, final String currentPassword, final String newPassword, final String cacheMode) {
        new StringBuilder().append("consumerUpdatePassword ").append(currentPassword).append(" new ").append(newPassword);
        final ItemFilter filter = new ItemFilter() {
            @Override
            public boolean rejects(Response2 resp) {
                callback.onResponse(resp);
                return true;
            }

            @Override
            public boolean accepts(Response2 resp2) {
                if (!resp2.isAccepted()) {
                    return rejects(resp2);
                }
                handleResponse(resp2);
                HashMap<String, Object> consumerDict = new HashMap<>();
                consumerDict.put("consumer_str_password", newPassword);
                sendConsumerSet(callback, consumerDict, "force_skip_cache");
                return true;
            }
        };
        MilaFen.getInstance().ensureReady(new MilaFen.ReadyCallback() {
            @Override
            public void onResult(boolean ready, Response2 resp) {
                if (!ready) {
                    callback.onResponse(resp);
                    return;
                }
                HttpApiTask task = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), filter);
                ApiRequest request = new ApiRequest("consumerget", ParserFactory.newInfoParser(), new ConsumerParser(), cacheMode, null);
                request.setShopId(MilaFen.getInstance().getMerchantId());
                request.setShopPassword(MilaFen.getInstance().getMerchantKey());
                request.putParam("login_identity", session.getUserLogin());
                if (currentPassword != null) {
                    request.putParam("login_password", currentPassword);
                }
                task.execute(request);
            }
        });
    }

    /**
     * Clears the stored login and session state before the request is even sent, so they are gone
     * whatever the response is. The caller's consumerDict is modified: the current language and
     * consumer_bool_receipt are added to it. It must therefore be a non-null, mutable map. No
     * readiness wait is done here.
     */
    public synchronized void registerConsumer(ResultCallback callback, HashMap consumerDict, String cacheMode) {
        this.session.clearLogin();
        this.session.resetSessionState();
        HashMap<String, Object> data = new HashMap<>(1);
        data.put("_TERMS", "{timestamp}");
        JsonRequestBuilder builder = new JsonRequestBuilder();
        builder.reset();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            builder.put(entry.getKey(), entry.getValue());
        }
        HashMap<String, Object> consumerSet = new HashMap<>();
        consumerSet.put("consumer_dict_keystore", builder.getJson());
        RequestChain chain = new RequestChain(callback, true);
        ApiRequest request = new ApiRequest("consumerset", ParserFactory.newInfoParser(), ParserFactory.newConsumerParser(), cacheMode, null);
        request.setSession("register");
        request.setShopId(MilaFen.getInstance().getMerchantToken());
        request.setShopPassword(MilaFen.getInstance().getMerchantAccount());
        consumerDict.put("consumer_str_language", MilaFen.getInstance().getCurrentLanguage());
        consumerDict.put("consumer_bool_receipt", Boolean.TRUE);
        request.putAllParams(consumerDict);
        request.putAllParams(consumerSet);
        chain.add(request);
        chain.start(MilaFen.getInstance().getBaseUrl());
    }

    /**
     * Defers to onOauthLoginResult once MilaFen reports readiness; that path always purges
     * previous session state.
     */
    public synchronized void loginOauth(ResultCallback callback, String userLogin, String token, String provider, HashMap consumerDict) {
        MilaFen.getInstance().ensureReady((ready, resp) -> onOauthLoginResult(callback, consumerDict, provider, token, userLogin, ready, resp));
    }

    public void saveConsumerJson(JSONObject json) {
        this.session.updateConsumer(json);
    }

    /**
     * Returns the price for the first account that the session keeps among the JSON's
     * price-per-type keys. Example: keys {"A","B"} filtered down to an account of type "B" gives
     * B's price. When no account survives the filter, the plain amount is returned.
     */
    public String resolveDisplayValue(JSONObject json) {
        String reference = JsonHelper.getAmount(json);
        HashMap accountMap = JsonHelper.getPricePerTypeMap(json);
        ArrayList filtered = filterAccounts(new ArrayList<>(accountMap.keySet()));
        Account selectedAccount = !filtered.isEmpty() ? (Account) filtered.get(0) : null;
        return selectedAccount != null ? JsonHelper.getPricePerType(json, selectedAccount.getAccountType()) : reference;
    }

    public synchronized void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the "SessionCache" file backs all session state.
        SharedPreferences prefs = context.getSharedPreferences("SessionCache", 0);
        // A later init call keeps the existing session and does not reload it from preferences.
        if (this.session != null) {
            this.session.getConfig();
        } else {
            try {
                // The field is assigned only after the constructor returns, so a constructor
                // exception leaves session null. An exception thrown by refreshConsumer comes
                // after the assignment and leaves the session in place.
                UserPreferences userPreferences = new UserPreferences(prefs);
                this.session = userPreferences;
                if (userPreferences.getConfig() != null) {
                    this.session.refreshConsumer();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends consumer_delete_safe immediately, without waiting for MilaFen readiness. Only an
     * accepted response wipes all session data before the filter's accepts; every other outcome
     * goes to rejects. Both handlers return false.
     */
    public void deleteConsumer(final ItemFilter filter) {
        HttpApiTask task = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), new ItemFilter() {
            @Override
            public boolean accepts(Response2 resp) {
                if (resp.isAccepted()) {
                    UserManager.this.session.clearAllData();
                    filter.accepts(resp);
                } else {
                    filter.rejects(resp);
                }
                return false;
            }

            @Override
            public boolean rejects(Response2 resp) {
                filter.rejects(resp);
                return false;
            }
        });
        ApiRequest request = new ApiRequest("consumerset", ParserFactory.newInfoParser(), ParserFactory.newConsumerParser(), "force_skip_cache", null);
        request.putParam("login_identity", getUserLogin());
        request.putParam("consumer_delete_safe", Boolean.TRUE);
        request.setShopId(MilaFen.getInstance().getMerchantId());
        request.setShopPassword(MilaFen.getInstance().getMerchantKey());
        task.execute(request);
    }

    /**
     * The push (FCM) token is one value: set through onFcmTokenChanged, read here.
     */
    public String getPushToken() {
        return getFcmToken();
    }

    /**
     * Routing through onFcmTokenChanged means a null becomes "" and a changed token may be pushed
     * to the server.
     */
    public void setPushToken(String token) {
        onFcmTokenChanged(token);
    }

    /**
     * Returns the same ConsumerState instance as getState.
     */
    public ProfileSource getProfile() {
        return this.state;
    }

    /**
     * The region is one value, the region file name that MilafenLayer loads.
     */
    public void setConsumerRegion(String regionFileName) {
        setLocale(regionFileName);
    }

    public String getRegionFileName() {
        return getDeviceId();
    }

    public String getConsumerIdentity() {
        return getDeviceId();
    }

    /**
     * Stored where UserData.savePin and checkPin read the PIN.
     */
    public void setConsumerPin(String pin) {
        setSessionKey(pin);
    }

    public void setShareCode(String shareCode) {
        UserPreferences userPreferences = this.session;
        if (userPreferences != null) {
            userPreferences.setCompany(shareCode);
        }
    }

    public String getShareCode() {
        return getPreferredCurrency();
    }

    public void setLoggedIn(boolean loggedIn) {
        setAllowsLogout(loggedIn);
    }

    /**
     * A null-safe form of isLoginUser, which would throw without a session.
     */
    public boolean hasLoginUser() {
        return this.session != null && isLoginUser();
    }

    public boolean hasStoredSession() {
        return isLoggedIn();
    }

    public boolean hasValidToken() {
        return !isSessionExpired();
    }

    public boolean isAutoLoginBlocked() {
        return isTermsMissing();
    }

    /**
     * Null-safe: true when the session lists at least one pending registration, matching
     * ConsumerState.isVerificationPending.
     */
    public boolean isLoginPending() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null && !userPreferences.getRegistrationPending().isEmpty();
    }

    public Boolean isBackgroundTrackingEnabled() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null ? userPreferences.isLicensed() : Boolean.FALSE;
    }

    public String getConsumerLanguage() {
        return getSupportedLanguages();
    }

    public String getPhoneNumber() {
        UserPreferences userPreferences = this.session;
        // The session is only tested for null; the number itself is read through ConsumerState
        // from the consumer's consumer_str_telephone field.
        return userPreferences != null ? this.state.getTelephone() : "";
    }

    public String getConsumerId() {
        return getCachedUserId();
    }

    public Boolean getChangersEnabled() {
        return getPrivacyAccepted();
    }

    public void setChangersEnabled(Boolean enabled) {
        setFlag(enabled);
    }

    /**
     * The theme (dark mode) setting, stored once under consumer_dark_mode.
     */
    public int getThemeMode() {
        return getSessionCount();
    }

    public boolean hasThemeMode() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null && userPreferences.isConsumerActive();
    }

    public void setThemeMode(int mode) {
        setFailedLoginCount(mode);
    }

    /**
     * The biometric flag, stored once under use_fingerprint_sensor (1 on, 0 off).
     */
    public void setBiometricEnabled(boolean enabled) {
        setLoginAttempts(enabled ? 1 : 0);
    }

    public boolean isBiometricRequired() {
        return getBuildVersion() == 1;
    }

    public boolean hasBiometricSetting() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null && userPreferences.isSyncPending();
    }

    /**
     * The parking end time, stored once under parkAndRideEndTime.
     */
    public void setParkingEnd(String end) {
        // A null end time is stored as "", so the reader never receives null from this setter.
        setLastSyncToken(end != null ? end : "");
    }

    public String getParkingEnd() {
        return getAccountLabel();
    }

    /**
     * The parked licence plate, stored once under parkAndRideValidPlate.
     */
    public void setParkingPlate(String plate) {
        // A null plate is stored as "".
        setCustomerReference(plate != null ? plate : "");
    }

    public String getParkingPlate() {
        return getPhone();
    }

    /**
     * Whether the parking is valid (active), stored once under parkAndRideValidity.
     */
    public void setParkingActive(boolean active) {
        setNewsletterOptIn(active);
    }

    public boolean isParkingActive() {
        // Boolean.TRUE.equals makes a null value read as false.
        return Boolean.TRUE.equals(getMarketingOptIn());
    }

    /**
     * The wrong-OTP state, stored once under OTP_ERROR_STATE: HttpApiTask sets it, screens read it
     * before reloading.
     */
    public void setWrongOtp(boolean wrong) {
        setTrackingEnabled(wrong);
    }

    /**
     * Unboxes the Boolean from isBackgroundTrackingEnabled; without a session that is FALSE, so
     * the result is true.
     */
    public boolean isOtpValid() {
        return !isBackgroundTrackingEnabled();
    }

    /**
     * The data-saving notice flag, stored once under show_data_saving_alert.
     */
    public boolean isShowDataSavingAlert() {
        UserPreferences userPreferences = this.session;
        return userPreferences != null && userPreferences.isShowDataSavingAlert();
    }

    public void updateConsumerFields(ResultCallback callback, HashMap consumerDict, String cacheMode) {
        sendConsumerSet(callback, consumerDict, cacheMode);
    }

    /**
     * Reloads the consumer into the session; the callback gets the consumerget response.
     */
    public void fetchConsumerFields(final ResultCallback callback) {
        queryConsumerGet(resp -> {
            handleResponse(resp);
            return callback.onResponse(resp);
        }, "force_skip_cache", AnalyticsEvents.buildReference("login", "consumer fields"), Boolean.FALSE);
    }

    public void setPassword(String password) {
        setPasswordValue(password);
    }

    public void setLogin(String login) {
        setLoginUser(login);
    }

    public boolean matchesLogin(String login, String secret) {
        UserPreferences userPreferences = this.session;
        // True only with a session, an exact case-sensitive match of login against the stored user
        // login, and a non-empty secret.
        return userPreferences != null && login != null && login.equals(userPreferences.getUserLogin()) && secret != null && !secret.isEmpty();
    }

    public void storeLoginPasswordRegistered() {
        this.session.storeLoginPasswordRegistered();
    }

    public boolean isConsumerVerified() {
        return this.session != null && this.session.isPremium();
    }

    public boolean storeLoginAsVirtual() {
        return this.session.storeLoginAsVirtual();
    }

    /**
     * Whether the guest's generated secret is stored (VirtualConsumerManager.storeVirtualPassword),
     * with which a registration, whose one-time password resetSession drops, logs in.
     */
    public boolean hasConsumerSecret() {
        // Reads through getLoginVirtualRealPassword, so without a session the value is "" and the
        // result is false.
        return !getLoginVirtualRealPassword().isEmpty();
    }

    public boolean isVulnerableDevice() {
        return this.session != null && this.session.isPinEnabled();
    }

    public String getCustomerId() {
        // Returns "" without a session; otherwise the session's stored email.
        return this.session != null ? this.session.getStoredEmail() : "";
    }

    public void restoreVirtualLogin() {
        this.session.restoreVirtualLogin();
    }

    public String getConsumerEmail() {
        // Returns "" when there is no session, and also when the consumer has no
        // consumer_str_email value.
        return this.session != null ? this.session.getConsumerString("consumer_str_email", "") : "";
    }

    /**
     * A live ProfileSource view: every method reads the outer session at call time and keeps no
     * copy. Most methods call the session without a null check, so init must have run. JSON flags
     * default to false when absent, and profile-based methods return false, "" or an empty list
     * when no consumer profile is stored.
     */
    private class ConsumerState implements ProfileSource {

        @Override
        public synchronized boolean hasProduct(String key) {
            return UserManager.this.session.hasLicense(key);
        }

        @Override
        public String getTelephone() {
            return UserManager.this.session.getConsumerString("consumer_str_telephone", "");
        }

        @Override
        public ArrayList getProducts() {
            return UserManager.this.session.getActiveProducts();
        }

        @Override
        public boolean isActive() {
            // optBoolean gives false both when the consumer JSON lacks consumer_active and when no
            // consumer JSON is stored.
            JSONObject consumer = UserManager.this.session.getConsumerJson();
            return consumer != null && consumer.optBoolean("consumer_active", false);
        }

        @Override
        public boolean isVerificationComplete() {
            // Complementary to isVerificationPending: exactly one of the two is true for any
            // stored pending list.
            return UserManager.this.session.getRegistrationPending().isEmpty();
        }

        @Override
        public boolean isVerificationPending() {
            return !UserManager.this.session.getRegistrationPending().isEmpty();
        }

        @Override
        public ArrayList<String> getPendingVerifications() {
            return UserManager.this.session.getRegistrationPending();
        }

        @Override
        public boolean isPhoneRequired() {
            JSONObject consumer = UserManager.this.session.getConsumerJson();
            return consumer != null && consumer.optBoolean("consumer_phone_required", false);
        }

        @Override
        public ArrayList getOptions() {
            return UserManager.this.session.getServices();
        }

        @Override
        public boolean isRequired() {
            // Same answer as isPhoneRequired: true only when the stored consumer JSON has
            // consumer_phone_required set.
            return isPhoneRequired();
        }

        @Override
        public boolean isEmailVerified() {
            UserProfile p = UserManager.this.session.getConsumer();
            return p != null && p.isEmailVerified();
        }

        @Override
        public boolean isGoogleLogin() {
            UserProfile p = UserManager.this.session.getConsumer();
            return p != null && p.isGoogleLogin();
        }

        @Override
        public boolean isPasswordLogin() {
            UserProfile p = UserManager.this.session.getConsumer();
            return p != null && p.isPasswordLogin();
        }

        @Override
        public boolean hasLicense(String licenseName) {
            return UserManager.this.session.hasLicense(licenseName);
        }

        @Override
        public boolean isAutoRenew() {
            UserProfile p = UserManager.this.session.getConsumer();
            return p != null && p.isAutoRenew();
        }

        @Override
        public ArrayList<String> getPaymentMethods() {
            UserProfile p = UserManager.this.session.getConsumer();
            // A fresh empty list is returned when no consumer is stored, so callers never get
            // null.
            return p != null ? p.getPaymentMethods() : new ArrayList<>();
        }

        @Override
        public String getUserId() {
            UserProfile p = UserManager.this.session.getConsumer();
            return p != null ? p.getUserId() : "";
        }
    }
}
