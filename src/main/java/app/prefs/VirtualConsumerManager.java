/*
 * Manages a per-device virtual consumer whose login has the form virtual+<device
 * signature>@virtual.example; login, PIN, encrypted secret and session settings are kept in the
 * MilaFen singleton. forceLogin queries the consumer and, for errors other than 1, falls back to
 * loginConsumer, which signs in with the stored virtual login and decrypted secret. With no stored
 * login, or a failed sign-in with retry set, registerVirtualConsumer sends consumerset with a
 * fresh 8-character password, stored encrypted beforehand. Its reply goes to
 * createRegisterCallback, which logs in on success and re-registers once on error 7, guarded by
 * retryingRegistration.
 */
package app.prefs;

import android.util.Log;

import app.MilaFen;
import app.account.JsonRequestBuilder;
import app.account.ParserFactory;
import app.callback.ItemFilter;
import app.crypto.AesCipher;
import app.crypto.ConsumerFields;
import app.http4.HttpApiTask;
import app.http4.ResponseCache;
import app.http4.WebServiceCache;
import app.request.core.RequestBuilder;
import app.model.Checkout;
import app.model.Response2;
import app.request.ApiRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualConsumerManager {

    /**
     * Created lazily by the synchronized getInstance. The constructor is public, so other
     * instances, each with its own retry flag, can also exist.
     */
    private static VirtualConsumerManager s_instance;

    /**
     * Only ever set to true in this class, so the error 7 retry happens at most once per instance.
     * While it is true, registerVirtualConsumer always builds a fresh virtual login.
     */
    private boolean retryingRegistration = false;

    final int maxRetries;

    ConsumerFields languageParser = new ConsumerFields();

    public VirtualConsumerManager() {
        maxRetries = 40;
    }

    public static synchronized VirtualConsumerManager getInstance() {
        if (s_instance == null) {
            s_instance = new VirtualConsumerManager();
        }
        return s_instance;
    }


    private String generatePassword() {
        // The pool holds 36 characters (A to Z and 0 to 9), and each of the 8 draws picks
        // uniformly from it via SecureRandom, giving 36^8, about 2.8 trillion, possible passwords.
        char[] charPool = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            char c = charPool[random.nextInt(charPool.length)];
            sb.append(c);
        }
        return sb.toString();
    }


    public boolean isVirtualConsumerSupported() {
        return false;
    }


    public boolean isVirtualLogin(String accountNumber) {
        return accountNumber.contains("virtual+") && accountNumber.contains("@virtual.example");
    }

    public boolean isVirtualConsumerInUse() {
        String login = MilaFen.getInstance().getLoginIdentity();

        new StringBuilder().append("isVirtualConsumerInUse: ").append(login);
        // A null login would throw on isEmpty; an empty one is only logged and reported as not
        // virtual.
        if (!login.isEmpty()) {
            return isVirtualLogin(login);

        } else {
            Log.e("virtualConsumerManager", "Error, login missing");
            return false;
        }
    }

    public boolean isVirtualConsumerLogin(String login) {

        if (!login.isEmpty()) {
            return isVirtualLogin(login);

        } else {
            Log.e("virtualConsumerManager", "Error, login missing");
            return false;
        }
    }

    private void storeConsumerLanguage(Response2 response) {

        if (response != null) {
            String fieldValue = null;
            try {
                JSONObject json = response.getJson();
                fieldValue = languageParser.getLanguage(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // At least two characters are required; for example, "en" is stored and "e" is
            // ignored.
            if (fieldValue != null && fieldValue.length() >= 2) {

                if (MilaFen.getInstance().getConsumerSession().hasStoredLanguage()) {
                    // Only add if not already in list
                    if (!MilaFen.getInstance().getConsumerSession().getSupportedLanguages().contains(fieldValue)) {
                        new StringBuilder().append("Write Consumer's language ( ").append(fieldValue).append(" ) into preferences.");
                        MilaFen.getInstance().getConsumerSession().setPreferredLanguage(fieldValue);
                    }

                } else {
                    new StringBuilder().append("Write Consumer's language ( ").append(fieldValue).append(" ) into preferences.");
                    // With no stored language yet, the value is written without checking the
                    // supported list.
                    MilaFen.getInstance().getConsumerSession().setPreferredLanguage(fieldValue);
                }
            }
        }
    }

    // Builds a virtual consumer login from the device signature and stores it as the session id.
    public String createVirtualLogin() {

        String login = "";

        String deviceSig = MilaFen.getInstance().buildDeviceSignature();
        // A null or empty signature returns an empty string and stores no virtual user.
        if (deviceSig != null && !deviceSig.isEmpty()) {
            login = "virtual+" + deviceSig + "@virtual.example";
            MilaFen.getInstance().setVirtualUser(login);
        }
        new StringBuilder().append("created a virtual customer : ").append(login);

        return login;
    }

    private ItemFilter wrapLoginCallback(final ItemFilter filter) {

        return new ItemFilter() {
            @Override
            public boolean accepts(Response2 item) {

                // Only an accepted, non-null item updates the consumer region from getOtp and
                // records the language.
                if (item != null && item.isAccepted()) {
                    String regionPref = MilaFen.getInstance().getOtp();
                    MilaFen.getInstance().setConsumerRegion(regionPref);

                    // Record Consumer's language.
                    storeConsumerLanguage(item);
                }

                // The wrapped filter is always called, even for a null item, and its result is
                // ignored; this wrapper always returns true.
                filter.accepts(item);
                return true;
            }

            @Override
            public boolean rejects(Response2 item) {
                Log.e("virtualConsumerManager", "Error in consumer login.");

                // Any error code other than 1 restores the virtual login and resets the consumer
                // PIN to the customer id. A null item throws here.
                if (item.getErrorCode() != 1) {

                    MilaFen.getInstance().restoreVirtualLogin();
                    String login = MilaFen.getInstance().getCustomerId();
                    MilaFen.getInstance().setConsumerPin(login);
                }

                filter.rejects(item);
                return true;
            }
        };
    }

    private ItemFilter createRegisterCallback(final ResultCallback callback, final String language) {

        return new ItemFilter() {
            @Override
            public boolean accepts(Response2 item) {

                // An accepted registration logs in only when the login is stored as the virtual
                // one and the consumer secret is stored. Otherwise the accepted item goes through
                // rejects, which logs an error and passes it to callback, except that a first
                // error 7 retries the registration once.
                if (item != null && item.isAccepted()) {

                    // These session changes happen before the stored-login checks, so they remain
                    // even when the item is then routed to rejects.
                    MilaFen.getInstance().setBiometricEnabled(true);
                    MilaFen.getInstance().setVirtualEmailAdded(false);
                    MilaFen.getInstance().resetSession();

                    // Record Consumer's language.
                    storeConsumerLanguage(item);

                    boolean storedAsVirtual = MilaFen.getInstance().storeLoginAsVirtual();
                    if (storedAsVirtual) {
                        boolean secretFound = MilaFen.getInstance().hasConsumerSecret();

                        if (secretFound) {
                            // With retry false, a stored login that is missing by then yields the
                            // local code 5 response instead of another registration; the same
                            // holds for the else branch below.
                            loginConsumer(callback, language, false);
                            return true;

                        } else {
                            // Sending an accepted item to rejects lets its error code choose the
                            // branch there; any code other than 7 ends up at callback.
                            return rejects(item);
                        }
                    } else {
                        return rejects(item);
                    }

                } else {

                    // Log in with the stored credentials.
                    loginConsumer(callback, language, false);
                    return true;
                }
            }


            @Override
            public boolean rejects(Response2 item) {
                // A null item throws NullPointerException on getErrorCode.
                Log.e("virtualConsumerManager", "Error in virtual consumer registration.");

                // Error 1 restores the virtual login, stores a non-virtual customer id as the PIN
                // and turns biometrics off. Because it is not 7, it is then passed to callback
                // below.
                if (item.getErrorCode() == 1) {

                    MilaFen.getInstance().restoreVirtualLogin();
                    String consumerPin = MilaFen.getInstance().getCustomerId();

                    // Keep a virtual login out of the consumer PIN.
                    if (!isVirtualLogin(consumerPin)) {
                        MilaFen.getInstance().setConsumerPin(consumerPin);
                    }

                    // Disable biometrics, if any.
                    MilaFen.getInstance().setBiometricEnabled(false);
                }

                // Error 7 triggers a single registration retry.
                if (item.getErrorCode() == 7) {

                    // Allow retry if a registration has not been done yet
                    if (!retryingRegistration) {

                        // Prevent redundant forced registrations
                        retryingRegistration = true;

                        // Log out the session before registering again.
                        MilaFen.getInstance().getConsumerSession().logoutAll();
                        // The retry reuses this callback and language. Once a retry has been made,
                        // a later error 7 is passed to callback.
                        registerVirtualConsumer(callback, language, null);
                    } else {
                        callback.onResponse(item);
                    }

                } else {
                    callback.onResponse(item);
                }

                // Always returns true, whichever branch ran.
                return true;
            }
        };
    }


    // Refreshes the catalog through the login callback; on an error other than 1 falls back to the stored virtual login.
    public void forceLogin(final ResultCallback callback, final String language) {

        // Accepted items go straight to callback. Rejected items with error 1 go to callback;
        // other errors fall back to loginConsumer with retry true, which can lead to a new
        // registration.
        ItemFilter command = wrapLoginCallback(new ItemFilter() {
            @Override
            public boolean accepts(Response2 item) {
                callback.onResponse(item);
                return true;
            }

            @Override
            public boolean rejects(Response2 item) {

                if (item.getErrorCode() == 1) {

                    callback.onResponse(item);

                } else {

                    loginConsumer(callback, language, true);
                }

                return true;
            }
        });

        boolean autoFetchImages = false;
        // The same force_skip_cache value is passed to the consumerset request during
        // registration.
        MilaFen.getInstance().queryConsumer(command, null, "force_skip_cache", autoFetchImages);
    }


    // Logs in with the stored virtual login; without one, registers a new virtual consumer when retry is set.
    public void loginConsumer(final ResultCallback callback, final String language, final boolean retry) {
        String accountNumber = MilaFen.getInstance().getAccountNumber();
        // Decrypted up front; recoverPassword returns an empty string when no secret is stored.
        String storedSecret = recoverPassword();

        if (hasStoredVirtualLogin()) {
            // The account number becomes the consumer PIN, and the decrypted secret is set on the
            // session before the request is sent.
            MilaFen.getInstance().setConsumerPin(accountNumber);

            MilaFen.getInstance().getConsumerSession().setPassword(storedSecret);

            ResultCallback loginCallback = new ResultCallback() {

                @Override
                public boolean onResponse(Response2 item) {

                    // Status code 1 is forwarded to callback as success.
                    if (item.getStatusCode() == 1) {

                        callback.onResponse(item);
                        return true;

                    } else {

                        // Only when retry is set does an error other than 1 trigger registration,
                        // which replaces the stored login and secret; otherwise the item is
                        // forwarded.
                        if (item.getErrorCode() != 1 && retry) {

                            registerVirtualConsumer(callback, language, null);

                        } else {
                            callback.onResponse(item);
                        }

                        return true;
                    }
                }
            };

            HashMap cmdParam = null;
            MilaFen.getInstance().sendLoginRequest(loginCallback, accountNumber, storedSecret, cmdParam);

        } else {

            if (retry) {
                registerVirtualConsumer(callback, language, null);
            } else {

                // Built locally with code 5 and an empty message; no request is sent on this path.
                Response2 invalidCredentialsResponse = new Response2("consumerget", 5, "");
                callback.onResponse(invalidCredentialsResponse);
            }
        }
    }


    // Registers a new virtual consumer with a generated password.
    public void registerVirtualConsumer(final ResultCallback callback, final String language, HashMap cmdParam) {
        String accountNumber = MilaFen.getInstance().getAccountNumber();

        if (accountNumber != null && !accountNumber.isEmpty()) {

            // Clear any cached responses for the current Login.
            WebServiceCache.getInstance().clearUser(accountNumber);
        }

        // A missing account or a retry already in progress makes registration use a freshly built
        // virtual login.
        if (accountNumber == null || accountNumber.isEmpty() || retryingRegistration) {
            accountNumber = setupVirtualLogin();

            // If setupVirtualLogin returns an empty string because there is no device signature,
            // the check below fails and callback gets the code 8 response.
            if (accountNumber == null) {
                accountNumber = MilaFen.getInstance().getAccountNumber();
            }
        }

        if (accountNumber != null && !accountNumber.isEmpty()) {
            String consumerLogin = MilaFen.getInstance().getLoginIdentity();

            // Session login, PIN and virtual user are all set before the request, and the consumer
            // is marked unverified, so they stay set even if registration fails.
            MilaFen.getInstance().getConsumerSession().setLogin(consumerLogin);

            MilaFen.getInstance().setConsumerPin(accountNumber);
            MilaFen.getInstance().setVirtualUser(accountNumber);

            MilaFen.getInstance().setConsumerVerified(false);

            // A single _TERMS key with a null value is copied into a JSON builder and sent under
            // consumer_dict_keystore.
            HashMap params = new HashMap(1);
            params.put("_TERMS", null);
            RequestBuilder consumerData = new JsonRequestBuilder();
            consumerData.reset();

            Set<Map.Entry> paramSetValues = params.entrySet();
            for (Map.Entry entry : paramSetValues) {
                consumerData.put((String) entry.getKey(), entry.getValue());
            }

            HashMap cmd_detail = new HashMap();
            cmd_detail.put("consumer_dict_keystore", consumerData.getJson());

            // cmdParam is passed through unchanged; every call within this class passes null.
            ApiRequest apiRequest = new ApiRequest("consumerset", ParserFactory.newInfoParser(), ParserFactory.newConsumerParser(), "force_skip_cache", cmdParam);
            apiRequest.setSession("register");
            apiRequest.setShopId(MilaFen.getInstance().getMerchantToken());
            apiRequest.setShopPassword(MilaFen.getInstance().getMerchantAccount());

            // First and last name are always sent as empty strings.
            apiRequest.putParam("consumer_str_firstname", "");
            apiRequest.putParam("consumer_str_lastname", "");
            apiRequest.putAllParams(cmd_detail);

            // Check for shop payment accounts, and try to choose automatically.
            HashMap consumerAccount = new HashMap();
            Checkout cachedShop = ResponseCache.getCachedShopInfo();
            if (cachedShop != null) {

                String[] shopAccounts = cachedShop.getSettings().getAllowedMethods();
                // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
                // removing a present element from it would throw UnsupportedOperationException.
                ArrayList accountTypes = new ArrayList(Arrays.asList(shopAccounts));
                accountTypes.remove("IQ_BONUS"); // Exclude the bonus account.

                // An account is chosen only when exactly one method remains. For example, [A,
                // IQ_BONUS] becomes [A] and A is added, while [A, B] adds nothing.
                if (accountTypes.size() == 1) {

                    String fastAccount = (String) accountTypes.get(0);
                    if (fastAccount != null && !fastAccount.isEmpty()) {

                        // Save automatic selection to command
                        RequestBuilder accountBuilder = buildPaymentAccount(fastAccount);
                        consumerAccount.put("consumer_account", accountBuilder.getJson());
                    }
                }
            }
            apiRequest.putAllParams(consumerAccount);

            // Set LOGIN and PASSWORD parameters
            apiRequest.putParam("consumer_str_email", accountNumber);
            // The new password is stored encrypted before the request is sent, so the stored
            // secret is replaced even when registration fails.
            String consumerSecret = generatePassword();
            storeVirtualPassword(consumerSecret);
            apiRequest.putParam("consumer_str_password", consumerSecret);
            apiRequest.putParam("consumer_str_language", language);

            // The reply goes to createRegisterCallback with the same callback and language, which
            // may log in or retry registration.
            HttpApiTask registerConsumerTask = new HttpApiTask(MilaFen.getInstance().getBaseUrl(), createRegisterCallback(callback, language));
            registerConsumerTask.execute(apiRequest);

        } else {
            Log.e("virtualConsumerManager", "failed to create virtual consumer");
            // Code 8 with an empty message, returned without any request.
            Response2 failedResponse = new Response2("consumerset", 8, "");
            callback.onResponse(failedResponse);
        }
    }


    /**
     * Encrypts with the MilaFen cipher key and stores the result as the consumer secret. A null or
     * empty password is only logged, and the previous secret is kept.
     */
    public void storeVirtualPassword(String password) {

        if (password != null && !password.isEmpty()) {

            AesCipher cipher = new AesCipher();
            String cipherKey = MilaFen.getInstance().getCipherKey();
            String encrypted = cipher.encrypt(password, cipherKey);

            MilaFen.getInstance().setConsumerProperty(encrypted);

        } else {
            Log.e("virtualConsumerManager", "LOGIN_VIRTUAL empty. Cannot store virtual consu's password!");
        }
    }

    private String recoverPassword() {

        String login = MilaFen.getInstance().getAccountNumber();
        String encrypted = MilaFen.getInstance().getConsumerSecret();

        String decrypted = "";
        // With no stored secret, or an empty account number (which is logged), an empty string is
        // returned; a null value from either getter would throw on isEmpty.
        if (!encrypted.isEmpty()) {

            if (!login.isEmpty()) {
                AesCipher cipher = new AesCipher();
                String cipherKey = MilaFen.getInstance().getCipherKey();
                decrypted = cipher.decrypt(encrypted, cipherKey);

            } else {
                Log.e("virtualConsumerManager", "LOGIN_VIRTUAL empty. Cannot recover virtual consu's password!");
            }
        }

        return decrypted;
    }

    public boolean hasStoredVirtualLogin() {

        String login = MilaFen.getInstance().getAccountNumber();
        String secret = MilaFen.getInstance().getConsumerSecret();

        // The secret is passed to matchesLogin still encrypted; both the virtual login pattern and
        // the session match must hold.
        return isVirtualLogin(login) && MilaFen.getInstance().getConsumerSession().matchesLogin(login, secret);
    }


    private String setupVirtualLogin() {
        String virtualSecret = createVirtualLogin();

        // On failure the empty string is returned and the consumer PIN is left unchanged.
        if (virtualSecret.isEmpty()) {
            Log.e("virtualConsumerManager", "Error, cannot create virtual customer");

        } else {
            new StringBuilder().append("override LOGIN with ").append(virtualSecret);
            MilaFen.getInstance().setConsumerPin(virtualSecret);
        }

        return virtualSecret;
    }


    private RequestBuilder buildPaymentAccount(String account) {
        new StringBuilder().append("addPaymentAccount ").append(account);

        // Fields are index "+", the given account type, and number "0".
        RequestBuilder accountData = new JsonRequestBuilder();
        accountData.reset();
        accountData.put("index", "+"); // ADD
        accountData.put("type", account);
        accountData.put("number", "0");

        return accountData;
    }
}
