/*
 * Keeps the signed-in consumer's in-memory state and passes persistent settings through to a
 * UserData wrapper built over SharedPreferences. updateConsumer is the main intake. It receives a
 * consumer JSON object, either from a caller or through refreshConsumer from the WebServiceCache
 * "consumerget" entry, keeps the raw JSON, parses a UserProfile, and spreads the fields into
 * login, language, registration, external ids, keystore, pending registrations, accounts and
 * consumer number. Four static lock objects, shared by every instance, guard the consumer JSON and
 * profile, the keystore, the pending list and the external ids, while the other fields use the
 * instance monitor. isLoginValid combines the stored password, decryption with the device key, and
 * registration status, and it may trigger refreshConsumer.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import app.account.ConsumerParser;
import app.crypto.AesCipher;
import app.crypto.Clock;
import app.crypto.JsonHelper;
import app.http4.ResponseCache;
import app.http4.WebServiceCache;
import app.model.Account;
import app.model.BoughtProduct;
import app.model.PaymentSettings;
import app.model.ProductCatalog;
import app.model.Response2;
import app.model.Checkout;
import app.model.UserProfile;
import app.MilaFen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPreferences {
	/**
	 * Guards consumerJson and consumer. The lock is static, so all instances contend on it.
	 */
	private static final Object consumerLock = new Object();
	private static final Object keystoreLock = new Object();
	private static final Object registrationLock = new Object();
	private static final Object externalIdsLock = new Object();

	/**
	 * Stays null when the UserData constructor threw. Most methods check for this and return a
	 * fixed default instead, but isLoggedIn and storeLoginPasswordRegistered dereference it
	 * directly, so they need a non-null store.
	 */
	private UserData store = null;
	private JSONObject consumerJson = null;

	/**
	 * Cached copy of the stored login. A null or empty value makes getUserLogin reload it from
	 * store.
	 */
	private String userLogin = null;
	/**
	 * Cached copy of the stored password (store.getOtp). A null or empty value makes getPassword
	 * reload it.
	 */
	private String password = null;
	private String language = null;
	/**
	 * Taken from consumer_registration. A null or empty value means unknown, which makes
	 * isLoginValid refresh the consumer before deciding.
	 */
	private String registration = null;

	/**
	 * Raw String-to-String map filled only by setKeystore. It is read for keys such as "_TERMS",
	 * "virtual_email" and "_<key>_license".
	 */
	private final HashMap keystore = new HashMap();

	/**
	 * This list and the two below are swapped for new instances on update rather than mutated, so
	 * a reader holding an old reference keeps a consistent list.
	 */
	private ArrayList<String> registrationPending = new ArrayList<>();
	private ArrayList<Account> accounts = new ArrayList<>();
	private ArrayList<String> externalIds = new ArrayList<>();

	private String consumerNumber = null;
	private UserProfile consumer = null;

	private final SessionConfig config = new SessionConfig();
	// The consumer's services as JSON array text, e.g. ["emailverify","smsverify"].
	private String services = "";

	/**
	 * Any exception from UserData is swallowed, which leaves store null and turns every store
	 * passthrough into its default value.
	 */
	public UserPreferences(SharedPreferences sharedPrefs) {
		try {
			store = new UserData(sharedPrefs);
		} catch (Exception ex) {}
	}

	public UserProfile getConsumer() {
		synchronized (consumerLock) {
			return consumer;
		}
	}

	/**
	 * A null argument is ignored, so the previous consumer JSON stays in place.
	 */
	private void setJson(JSONObject jsonConsumer) {
		if (jsonConsumer != null) {
			synchronized (consumerLock) {
				consumerJson = jsonConsumer;
			}
		}
	}

	private String getLanguage() {
		return language;
	}

	/**
	 * Both this method and getConsumerNumberValue lock this, and the lock is reentrant. The value
	 * is replaced only when it is non-null and different. The "" default from updateConsumer
	 * therefore overwrites an existing number when consumer_number is missing.
	 */
	private synchronized void setConsumerNumber(String consumerNumber) {
		String current = getConsumerNumberValue();
		if (consumerNumber != null && !consumerNumber.equals(current))
			this.consumerNumber = consumerNumber;
	}

	/**
	 * A null object leaves the old entries untouched. Otherwise the map is cleared and rebuilt, so
	 * keys absent from the new JSON disappear. optString stores non-string values in text form, so
	 * the number 5 becomes "5".
	 */
	private void setKeystore(JSONObject jsonKeystore) {
		synchronized (keystoreLock) {
			if (jsonKeystore != null) {
				keystore.clear();
				Iterator keys = jsonKeystore.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = jsonKeystore.optString(key);
					putKeystoreEntry(key, value);
				}
			}
		}
	}

	/**
	 * The new list is built outside the lock and swapped in under it, so readers never see a
	 * half-filled list. A null array produces an empty list.
	 */
	private void setExternalIds(JSONArray jsonExternalIds) {
		ArrayList<String> tempList = new ArrayList<>();
		if (jsonExternalIds != null) {
			for (int i = 0; i < jsonExternalIds.length(); i++) {
				String value = jsonExternalIds.optString(i);
				if (value != null)
					tempList.add(value);
			}
		}
		synchronized (externalIdsLock) {
			externalIds = tempList;
		}
	}

	/**
	 * Not synchronized, unlike the other scalar setters. The value changes only when it is
	 * non-null and different.
	 */
	private void setLanguage(String lang) {
		String current = getLanguage();
		if (lang != null && !lang.equals(current))
			this.language = lang;
	}

	/**
	 * Same build-then-swap pattern as setExternalIds, under registrationLock.
	 */
	private void setRegistrationPending(JSONArray jsonRegPending) {
		ArrayList<String> tempList = new ArrayList<>();
		if (jsonRegPending != null) {
			for (int i = 0; i < jsonRegPending.length(); i++) {
				String value = jsonRegPending.optString(i);
				if (value != null)
					tempList.add(value);
			}
		}
		synchronized (registrationLock) {
			registrationPending = tempList;
		}
	}

	/**
	 * Synchronized on this, matching getRegistration. A null value never overwrites, but "" does.
	 */
	private synchronized void setRegistration(String val) {
		String current = getRegistration();
		if (val != null && !val.equals(current))
			this.registration = val;
	}

	/**
	 * Parsing happens before the monitor is taken, so the swap under this is short.
	 */
	private void setAccounts(JSONArray jsonAccounts) {
		ArrayList<Account> tempAccounts = JsonHelper.parseCards(jsonAccounts);
		synchronized (this) {
			accounts = tempAccounts;
		}
	}

	private void putKeystoreEntry(String key, String value) {
		synchronized (keystoreLock) {
			keystore.put(key, value);
		}
	}

	/**
	 * Setting "" rather than null still makes the next getPassword reload, and that reload reads
	 * the value store.clearOtp just cleared.
	 */
	public synchronized void clearPassword() {
		password = "";
		if (store != null) {
			store.clearOtp();
		}
	}

	public int getGridDisplayType() {
		if (store != null) {
			return store.getGridDisplayType();
		}
		return 0;
	}

	/**
	 * Written through setConsumerDarkMode and read back by getSessionCount through
	 * getConsumerDarkMode.
	 */
	public void setFailedLoginCount(int count) {
		if (store != null) {
			store.setConsumerDarkMode(count);
		}
	}

	public boolean isFavoriteToggle() {
		if (store != null) {
			return store.isFavoriteToggle();
		}
		return false;
	}

	public void setPreferredLanguage(String language) {
		if (store != null) {
			store.setConsumerLanguage(language);
		}
	}

	public String getStoredEmail() {
		if (store != null) {
			return store.getLoginRegistered();
		}
		return "";
	}

	public String getVirtualUser() {
		if (store != null) {
			return store.getLoginVirtual();
		}
		return "";
	}

	public String getVirtualPassword() {
		if (store != null) {
			return store.getLoginVirtualPassword();
		}
		return "";
	}

	public void setShowDataSavingAlert(boolean show) {
		if (store != null) {
			store.setShowDataSavingAlert(show);
		}
	}

	public String getLoginVirtualRealPassword() {
		if (store != null) {
			return store.getLoginVirtualRealPassword();
		}
		return "";
	}

	public void setTravelcardAlertSeen(boolean seen) {
		if (store != null) {
			store.setTravelcardAlertSeen(seen);
		}
	}

	/**
	 * Uses the instance monitor, as does setLostPasswordUsed, so a read and a write of this flag
	 * never interleave within this object.
	 */
	public synchronized boolean isLostPasswordUsed() {
		if (store != null) {
			return store.isLostPasswordUsed();
		}
		return false;
	}

	/**
	 * Written through setTravelcardExpiredCount and read back by getPinAttempts.
	 */
	public void setStartupPage(int startupPage) {
		if (store != null) {
			store.setTravelcardExpiredCount(startupPage);
		}
	}

	public String getVirtualCode() {
		if (store != null) {
			return store.getNotifyUser();
		}
		return "";
	}

	/**
	 * Lazily reloads from store.getOtp when the cached value is null or empty. It can still return
	 * null or empty when store is null or holds nothing.
	 */
	public synchronized String getPassword() {
		if (password == null || password.isEmpty()) {
			if (store != null) {
				password = store.getOtp();
			}
		}
		return password;
	}

	public void setFcmToken(String token) {
		if (store != null) {
			store.setFcmToken(token);
		}
	}

	/**
	 * Reads the flag that setTrackingEnabled writes through setOtpErrorState.
	 */
	public boolean isLicensed() {
		if (store != null) {
			return store.isOtpErrorState();
		}
		return false;
	}

	public void setGridDisplayType(int displayType) {
		if (store != null) {
			store.setGridDisplayType(displayType);
		}
	}

	/**
	 * Reads the value setLastSyncToken writes through setParkAndRideEndTime.
	 */
	public String getAccountLabel() {
		if (store != null) {
			return store.getParkAndRideEndTime();
		}
		return "";
	}

	public void setFavoriteToggle(boolean favoriteToggle) {
		if (store != null) {
			store.setFavoriteToggle(favoriteToggle);
		}
	}

	/**
	 * Reads the value setCustomerReference writes through setParkAndRideValidPlate.
	 */
	public String getPhone() {
		if (store != null) {
			return store.getParkAndRideValidPlate();
		}
		return "";
	}

	/**
	 * Returns a Boolean. Without a store, false is autoboxed. Otherwise it reads the value
	 * setNewsletterOptIn writes.
	 */
	public Boolean getMarketingOptIn() {
		if (store != null) {
			return store.getParkAndRideValidity();
		}
		return false;
	}

	public void setRegisteredUser(String user) {
		if (store != null) {
			store.setLoginRegistered(user);
		}
	}

	/**
	 * Hands out the shared list itself, not a copy.
	 */
	public ArrayList<String> getRegistrationPending() {
		synchronized (registrationLock) {
			return registrationPending;
		}
	}

	public void setVirtualUser(String user) {
		if (store != null) {
			store.setLoginVirtual(user);
		}
	}

	/**
	 * Reads isPinCreated, which setAllowsLogout writes. isPremium checks the same setting through
	 * hasPinCreated.
	 */
	public boolean isTermsAccepted() {
		if (store != null) {
			return store.isPinCreated();
		}
		return false;
	}

	public void setVirtualPassword(String password) {
		if (store != null) {
			store.setLoginVirtualPassword(password);
		}
	}

	/**
	 * Reads the count setStatusCode writes through setPinFails. It returns -1 without a store, and
	 * clearSessionTokens clears it.
	 */
	public int getAccountId() {
		if (store != null) {
			return store.getPinFails();
		}
		return -1;
	}

	public void setLoginVirtualRealPassword(String password) {
		if (store != null) {
			store.setLoginVirtualRealPassword(password);
		}
	}

	public String getPreviousLogin() {
		if (store != null) {
			return store.getPreviousLogin();
		}
		return "";
	}

	public synchronized void setLostPasswordUsed(boolean forcedRefresh) {
		if (store != null) {
			store.setLostPasswordUsed(forcedRefresh);
		}
	}

	/**
	 * Reads the value setCountryCode writes through setRegion.
	 */
	public String getSessionToken() {
		if (store != null) {
			return store.getRegion();
		}
		return "";
	}

	public void setSessionKey(String key) {
		if (store != null) {
			store.savePin(key);
		}
	}

	/**
	 * Reads the value setLocale writes through setRegionFilename.
	 */
	public String getDeviceId() {
		if (store != null) {
			return store.getRegionFilename();
		}
		return "";
	}

	public void setDeviceToken(String token) {
		if (store != null) {
			store.setNotifyUser(token);
		}
	}

	public synchronized String getRegistration() {
		return registration;
	}

	/**
	 * Updates the cache and the persistent copy together, so getPassword and store.getOtp agree
	 * afterwards.
	 */
	public synchronized void setPasswordRegistered(String password) {
		this.password = password;
		if (store != null) {
			store.saveOtp(password);
		}
	}

	/**
	 * Reads the flag setMarketingConsent writes through setReverseDirection.
	 */
	public boolean isVirtualAccount() {
		if (store != null) {
			return store.isReverseDirection();
		}
		return false;
	}

	public void setTrackingEnabled(boolean trackingSessionActive) {
		if (store != null) {
			store.setOtpErrorState(trackingSessionActive);
		}
	}

	public boolean isPushServiceInfo() {
		synchronized (consumerLock) {
			// Missing JSON or a missing key both give false.
			return consumerJson != null && consumerJson.optBoolean("consumer_push_serviceinfo", false);
		}
	}

	public void setLastSyncToken(String lastSyncToken) {
		if (store != null) {
			store.setParkAndRideEndTime(lastSyncToken);
		}
	}

	public boolean isReceiptRequested() {
		synchronized (consumerLock) {
			return consumerJson != null && consumerJson.optBoolean("consumer_bool_receipt", false);
		}
	}

	public void setCustomerReference(String reference) {
		if (store != null) {
			store.setParkAndRideValidPlate(reference);
		}
	}

	/**
	 * Reads the value setCompany writes through setShareCode.
	 */
	public String getPreferredCurrency() {
		if (store != null) {
			return store.getShareCode();
		}
		return "";
	}

	public void setNewsletterOptIn(Boolean newsletterConsent) {
		if (store != null) {
			store.setParkAndRideValidity(newsletterConsent);
		}
	}

	/**
	 * Reads the count setLoginAttempts writes through setUseFingerprintSensor.
	 */
	public int getBuildVersion() {
		if (store != null) {
			return store.getUseFingerprintSensor();
		}
		return 0;
	}

	public boolean isNotificationsEnabled() {
		if (store != null) {
			return store.hasPassword();
		}
		return false;
	}

	public boolean isNotificationEnabled() {
		if (store != null) {
			return store.isNotificationEnabled();
		}
		return false;
	}

	public void setNotificationEnabled(boolean enabled) {
		if (store != null) {
			store.setNotificationEnabled(enabled);
		}
	}

	/**
	 * Returns a copy made under the monitor, so callers can iterate without holding the lock.
	 */
	public synchronized ArrayList<Account> getAccounts() {
		return new ArrayList<>(accounts);
	}

	public void setAllowsLogout(boolean allowsLogout) {
		if (store != null) {
			store.setPinCreated(allowsLogout);
		}
	}

	public boolean hasLicense(String accessKey) {
		// For example, "pro" becomes "_pro_license". Any stored value, even "", counts as
		// licensed.
		accessKey = String.format("_%s_license", accessKey);
		String entry = getKeystoreValue(accessKey);
		if (entry != null) {
			return true;
		}
		return false;
	}

	public synchronized UserData getStore() {
		return store;
	}

	public void setStatusCode(int code) {
		if (store != null) {
			store.setPinFails(code);
		}
	}

	/**
	 * True when the keystore has no "virtual_email" entry, the entry is empty, or it differs from
	 * the stored virtual user. For example, an entry of "x" with a virtual user of "y" gives true.
	 */
	public boolean needsVirtualEmailUpdate() {
		return (getKeystoreValue("virtual_email") == null ||
				getKeystoreValue("virtual_email").isEmpty()
				|| !getKeystoreValue("virtual_email").equals(getVirtualUser()));
	}

	public synchronized String getUserLogin() {
		if (userLogin == null || userLogin.isEmpty()) {
			if (store != null) {
				userLogin = store.getLogin();
			}
		}
		return userLogin;
	}

	public void setPreviousLogin(String previousLogin) {
		if (store != null) {
			store.setPreviousLogin(previousLogin);
		}
	}

	/**
	 * True when the keystore has no "_TERMS" entry or that entry is empty.
	 */
	public boolean isTermsMissing() {
		return (getKeystoreValue("_TERMS") == null || getKeystoreValue("_TERMS").isEmpty());
	}

	public boolean isAutoLoginEnabled() {
		if (store != null) {
			return store.isVirtualUserReg();
		}
		return false;
	}

	public void setCountryCode(String country) {
		if (store != null) {
			store.setRegion(country);
		}
	}

	/**
	 * Delegates to store.checkPin and returns 3 when no store exists.
	 */
	public int getLicenseLevel(String key) {
		if (store != null) {
			return store.checkPin(key);
		}
		return 3;
	}

	public boolean isConsentGiven() {
		if (store != null) {
			return store.isVirtualEmailAdded();
		}
		return false;
	}

	public void setLocale(String locale) {
		if (store != null) {
			store.setRegionFilename(locale);
		}
	}

	public synchronized void clearLogin() {
		// Setting "" rather than null still lets getUserLogin reload, but store.clearLogin has
		// emptied the source.
		userLogin = "";
		if (store != null) {
			store.clearLogin();
		}
	}

	public boolean hasActiveProducts() {
		ArrayList<BoughtProduct> active = getActiveProducts();
		if (!active.isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean isConsumerActive() {
		if (store != null) {
			return store.hasConsumerDarkMode();
		}
		return false;
	}

	/**
	 * Performs the same steps as resetUserData. clearAllData also clears the login, and logoutAll
	 * also clears the virtual credentials.
	 */
	public void resetSession() {
		clearPassword();
		clearSessionTokens();
		setAllowsLogout(false);
	}

	public void setMarketingConsent(boolean hasMarketingConsent) {
		if (store != null) {
			store.setReverseDirection(hasMarketingConsent);
		}
	}

	public boolean hasPreferredLanguage() {
		if (store != null) {
			return store.hasConsumerLanguage();
		}
		return false;
	}

	/**
	 * Reads store.hasLogin. isLoginValid uses the result to admit unregistered consumers.
	 */
	public boolean isOfflineMode() {
		if (store != null) {
			return store.hasLogin();
		}
		return false;
	}

	public synchronized void setCompany(String companyCode) {
		if (store != null) {
			store.setShareCode(companyCode);
		}
	}

	/**
	 * Falls back to an empty JSONObject when nothing is cached or the lookup throws, so
	 * callers always get a non-null object.
	 */
	public synchronized JSONObject fetchConsumerInfo() {
		JSONObject out = new JSONObject();
		Response2 resp;
		try {
			// The cast sits inside the try, so a wrong response type is caught and logged in the
			// same way as a lookup failure.
			resp = (Response2) WebServiceCache.getInstance().getResponse("consumerget");
			if (resp != null)
				out = resp.getJson();
		} catch (Exception ignored) {
			Log.e("UserPreferences", "No consumer in cache!");
		}
		return out;
	}

	public boolean isLoggedIn() {
		// Passes the raw stored password, not the cached one. isLoginValid then decrypts it.
		store.logState();
		return isLoginValid(getUserLogin(), store.getPassword());
	}

	public void setLoginAttempts(int attempts) {
		if (store != null) {
			store.setUseFingerprintSensor(attempts);
		}
	}

	/**
	 * Returns only products whose isUsableAt accepts the current Clock time. It returns an empty
	 * list when no transaction is cached or no catalog can be read.
	 */
	public ArrayList<BoughtProduct> getActiveProducts() {
		ArrayList<BoughtProduct> active = new ArrayList<>();
		Response2 cached = ResponseCache.getCachedConsumerTransaction();
		if (cached != null) {
			ProductCatalog catalog = (ProductCatalog) cached.getDataAs(ProductCatalog.class);
			if (catalog != null) {
				ArrayList<BoughtProduct> products = catalog.getProducts();
				if (!products.isEmpty()) {
					for (BoughtProduct p : products) {
						// The current time is read again for each product rather than once for the
						// whole loop.
						if (p.isUsableAt(Clock.getInstance().currentTime())) {
							active.add(p);
						}
					}
				}
			}
		}
		return active;
	}

	public void resetUserData() {
		clearPassword();
		clearSessionTokens();
		setAllowsLogout(false);
	}

	public boolean isPinEnabled() {
		if (store != null) {
			return store.isAppUpgradeSession();
		}
		return false;
	}

	public void clearAllData() {
		clearLogin();
		clearPassword();
		clearSessionTokens();
		setAllowsLogout(false);
	}

	public synchronized void setLoginUser(String login) {
		userLogin = login;
		if (store != null) {
			store.setLogin(login);
		}
	}

	/**
	 * Iterates the live list under this. A null or empty accountId returns the first IQ_BONUS
	 * account. Otherwise it returns the IQ_BONUS account whose number equals accountId, or null
	 * when none does.
	 */
	public Account findBonusItem(String accountId) {
		synchronized (this) {
			for (Account a : accounts) {
				if (a.getAccountType().equals("IQ_BONUS")) {
					if (accountId != null && !accountId.isEmpty() && !a.getAccountNumber().equals(accountId)) {
						continue;
					}
					return a;
				}
			}
		}
		return null;
	}

	public boolean isPremium() {
		if (store != null) {
			return store.hasPinCreated();
		}
		return false;
	}

	public void setAutoSync(boolean autoSync) {
		if (store != null) {
			store.setVirtualUserReg(autoSync);
		}
	}

	public Boolean getPrivacyAccepted() {
		if (store != null) {
			return store.getChangersEnabled();
		}
		return false;
	}

	public void setVirtualEmailAdded(boolean added) {
		if (store != null) {
			store.setVirtualEmailAdded(added);
		}
	}

	/**
	 * Copies the virtual user into the login. It fails, with a log entry, when the virtual user is
	 * empty.
	 */
	public boolean restoreVirtualLogin() {
		String user = getVirtualUser();
		if (!user.isEmpty()) {
			setLoginUser(user);
			return true;
		} else {
			Log.e("UserPreferences", "virtual usr missing. Cannot re-store virtual into login usr.");
			return false;
		}
	}

	/**
	 * Copies the current login into the registered-user slot. It returns false when there is no
	 * login.
	 */
	public boolean storeLoginAsRegistered() {
		String user = getUserLogin();
		if (!user.isEmpty()) {
			setRegisteredUser(user);
			return true;
		} else {
			Log.e("UserPreferences", "User missing - cannot store login into registered user");
			return false;
		}
	}

	/**
	 * An account is kept when its type appears in keys and, when shop settings are cached,
	 * settings.isAllowed accepts that type. For example, with keys ["A","B"], an account of type B
	 * stays when no settings are cached and is dropped when the settings disallow B.
	 */
	public ArrayList<Account> filterByIds(ArrayList<String> keys) {
		ArrayList<Account> filtered = new ArrayList<>();
		ArrayList<Account> accts = getAccounts();
		Checkout shopInfo = ResponseCache.getCachedShopInfo();
		PaymentSettings settings;
		if (shopInfo != null) {
			settings = shopInfo.getSettings();
		} else {
			settings = null;
		}
		for (Account a : accts) {
			boolean add = false;
			for (String key : keys) {
				if (key.equals(a.getAccountType())) {
					add = true;
					if (settings != null) {
						add = settings.isAllowed(key);
					}
					break;
				}
			}
			if (add) {
				filtered.add(a);
			}
		}
		return filtered;
	}

	/**
	 * Moves the virtual password into both the cached and the stored password through
	 * setPasswordRegistered.
	 */
	public boolean restoreVirtualPassword() {
		String password = getVirtualPassword();
		if (!password.isEmpty()) {
			setPasswordRegistered(password);
			return true;
		} else {
			Log.e("UserPreferences", "virtual pw missing. Cannot re-store virtual pw into login usr pw.");
			return false;
		}
	}

	/**
	 * Copies the current login into the virtual-user slot. It returns false when there is no
	 * login.
	 */
	public boolean storeLoginAsVirtual() {
		String user = getUserLogin();
		if (!user.isEmpty()) {
			setVirtualUser(user);
			return true;
		} else {
			Log.e("UserPreferences", "usr missing. Cannot store login into virtual usr.");
			return false;
		}
	}

	public int getSessionCount() {
		if (store != null) {
			return store.getConsumerDarkMode();
		}
		return 0;
	}

	/**
	 * An empty object from fetchConsumerInfo is skipped, so a cache miss leaves the current
	 * consumer state intact.
	 */
	public void refreshConsumer() {
		JSONObject info = fetchConsumerInfo();
		if (info != null && info.length() > 0)
			updateConsumer(info);
	}

	public boolean storeLoginPasswordRegistered() {
		// Reads store directly, bypassing the cached password field.
		String otp = store.getOtp();
		if (!otp.isEmpty()) {
			store.setLoginRegisteredPassword(otp);
			return true;
		} else {
			Log.e("UserPreferences", "User password missing - cannot store login password into registered user password");
			return false;
		}
	}

	public JSONObject getConsumerJson() {
		synchronized (consumerLock) {
			return consumerJson;
		}
	}

	public void clearCache() {
		if (store != null) {
			store.clearLoginRegisteredPassword();
		}
	}

	/**
	 * Uses getPassword, so an empty cache is first refilled from store.
	 */
	public boolean storePasswordVirtual() {
		String pw = getPassword();
		if (!pw.isEmpty())
		{
			setVirtualPassword(pw);
			return true;
		} else {
			Log.e("UserPreferences", "Password missing - cannot store login password into virtual user password");
			return false;
		}
	}

	public String getSupportedLanguages() {
		if (store != null) {
			return store.getConsumerLanguage();
		}
		return "";
	}

	public void clearLoginVirtual() {
		if (store != null) {
			store.clearLoginVirtual();
		}
	}

	/**
	 * Returns "", not defaultValue, when no consumer JSON is held. defaultValue applies only to a
	 * missing key.
	 */
	public String getConsumerString(String key, String defaultValue) {
		synchronized (consumerLock) {
			String out = "";
			if (consumerJson != null)
				out = consumerJson.optString(key, defaultValue);
			return out;
		}
	}

	public synchronized String getConsumerNumberValue() {
		return consumerNumber;
	}

	public void clearLoginVirtualPassword() {
		if (store != null) {
			store.clearLoginVirtualPassword();
		}
	}

	/**
	 * Holds this for the whole update, and the nested consumer, keystore, list and scalar locks
	 * are taken inside it. Missing fields fall back to "" or null, so a sparse JSON object still
	 * writes an empty login to store.
	 */
	public synchronized void updateConsumer(JSONObject consumer) {
		if (consumer != null) {

			setJson(consumer);
			UserProfile userData = new ConsumerParser().parseBody(consumer);
			synchronized (consumerLock) {
				this.consumer = userData;
			}

			setLoginUser(consumer.optString("login_identity", ""));

			String lang = consumer.optString("consumer_str_language", "");
			setLanguage(lang);
			// Only language codes of two or more characters affect the stored preference.
			if (lang != null && lang.length() >= 2) {
				if (hasPreferredLanguage()) {
					String supported = getSupportedLanguages();
					// The check is a substring test against the stored preference. A stored "de"
					// with an incoming "en" is overwritten, while a stored "en" with an incoming
					// "en" is kept.
					if (!supported.contains(lang)) {
						setPreferredLanguage(lang);
					}
				} else {
					setPreferredLanguage(lang);
				}
			}
			String regStr = consumer.optString("consumer_registration", "");
			setRegistration(regStr);

			boolean lostPwUsed = consumer.optBoolean("lostpassword_used", false);
			// This only ever sets the flag to true. A false value here leaves an earlier true in
			// place.
			if (lostPwUsed) {
				setLostPasswordUsed(true);
			}

			JSONArray externalIds = consumer.optJSONArray("consumer_list_externalid");
			setExternalIds(externalIds);

			JSONObject keys = consumer.optJSONObject("consumer_dict_keystore");
			setKeystore(keys);

			JSONArray pendingRegistrations = consumer.optJSONArray("consumer_registration_pending");
			setRegistrationPending(pendingRegistrations);

			JSONArray accountData = consumer.optJSONArray("consumer_account");
			setAccounts(accountData);

			String consumerNum = consumer.optString("consumer_number", "");
			setConsumerNumber(consumerNum);

			// isNull is true for a missing key as well as a JSON null, and both pass null through
			// to the store.
			if (consumer.isNull("consumer_bool_changers")) {
				setChangersFlag(null);
			} else {
				boolean changersFlag = consumer.optBoolean("consumer_bool_changers", false);
				setChangersFlag(changersFlag);
			}
		}
	}

	/**
	 * Returns the first account that is not IQ_BONUS and, when shop settings are cached, whose
	 * type those settings allow. It returns null when no account qualifies.
	 */
	public Account getDefaultAccount() {
		ArrayList<Account> accounts = getAccounts();
		Checkout shopInfo = ResponseCache.getCachedShopInfo();
		PaymentSettings settings;
		if (shopInfo != null) {
			settings = shopInfo.getSettings();
		} else {
			settings = null;
		}
		if (accounts != null) {
			for (Account acct : accounts) {
				if (settings != null) {
					if (!"IQ_BONUS".equals(acct.getAccountType()) && settings.isAllowed(acct.getAccountType())) {
						return acct;
					}
				} else if (!"IQ_BONUS".equals(acct.getAccountType())) {
					return acct;
				}
			}
		}
		return null;
	}

	public void clearDeviceData() {
		if (store != null) {
			store.clearNotifyUser();
		}
	}

	public boolean isSyncPending() {
		if (store != null) {
			return store.hasFingerprintSensorSetting();
		}
		return false;
	}

	public String getKeystoreValue(String key) {
		synchronized (keystoreLock) {
			String value = (String) keystore.get(key);
			return value;
		}
	}

	/**
	 * Both arguments must be non-empty. The password is decrypted with the device key, and a
	 * non-empty result counts as valid. Registered consumers need only that, while unregistered
	 * ones also need isOfflineMode to be true. For example, a valid password with unknown
	 * registration and isOfflineMode false returns false.
	 */
	public boolean isLoginValid(String user, String password) {
		if (password != null && !password.isEmpty() && user != null && !user.isEmpty()) {
			AesCipher cipher = new AesCipher();
			String key = MilaFen.getInstance().getDeviceKey();
			// Read before decryption and registration lookup, so any change that refreshConsumer
			// makes cannot affect it.
			boolean offline = isOfflineMode();
			String pass = cipher.decrypt(password, key);
			boolean isValid = !pass.isEmpty();
			String registered = getRegistration();

			// registration status not known yet: reload the consumer from cache
			if (registered == null || registered.isEmpty()) {
				refreshConsumer();
				registered = getRegistration();
			}
			if (registered != null && !registered.isEmpty()) {
				return isValid;
			} else {
				// unregistered consumers additionally need an enabled session
				return offline && isValid;
			}
		}

		return false;
	}

	public boolean isShowDataSavingAlert() {
		if (store != null) {
			return store.isShowDataSavingAlert();
		}
		return false;
	}

	/**
	 * Clears the pin-fail counter that setStatusCode writes.
	 */
	public void clearSessionTokens() {
		if (store != null) {
			store.clearPinFails();
		}
	}

	/**
	 * Reads the flag setTravelcardAlertSeen writes.
	 */
	public boolean isPinRequired() {
		if (store != null) {
			return store.isTravelcardAlertSeen();
		}
		return false;
	}

	/**
	 * Same as resetSession but leaves the password in place.
	 */
	public void resetSessionState() {
		clearSessionTokens();
		setAllowsLogout(false);
	}

	public int getPinAttempts() {
		if (store != null) {
			return store.getTravelcardExpiredCount();
		}
		return 0;
	}

	/**
	 * The most complete reset here. It clears the virtual credentials, the login and the password,
	 * then performs the session steps.
	 */
	public void logoutAll() {
		clearLoginVirtualPassword();
		clearLoginVirtual();
		clearLogin();
		clearPassword();
		clearSessionTokens();
		setAllowsLogout(false);
	}

	public ArrayList<String> getExternalIds() {
		synchronized (externalIdsLock) {
			return externalIds;
		}
	}

	public void setHasSubscriptions(boolean hasSubscriptions) {
		if (store != null) {
			store.setAppUpgradeSession(hasSubscriptions);
		}
	}

	public String getFcmToken() {
		if (store != null) {
			return store.getFcmToken();
		}
		return "";
	}

	public void setChangersFlag(Boolean changersEnabled) {
		if (store != null) {
			store.setChangersEnabled(changersEnabled);
		}
	}


	/**
	 * Final and created with the instance, so it is never null.
	 */
	public SessionConfig getConfig() {
		return config;
	}

	public synchronized void setServices(String servicesJson) {
		// Null is stored as "", so getServices can always call isEmpty on it.
		services = servicesJson != null ? servicesJson : "";
	}

	public synchronized void clearServices() {
		services = "";
	}

	public synchronized ArrayList<String> getServices() {
		ArrayList<String> out = new ArrayList<>();
		try {
			// Empty text is parsed as an empty array. Malformed text, such as a lone "[", throws
			// inside the try and yields an empty list.
			JSONArray array = new JSONArray(services.isEmpty() ? "[]" : services);
			for (int i = 0; i < array.length(); i++) {
				out.add(array.optString(i));
			}
		} catch (Exception ignored) {
		}
		return out;
	}

	/**
	 * The first account of the given type, or null.
	 */
	public Account getAccount(String type) {
		for (Account a : getAccounts()) {
			// Works on the copy from getAccounts, so no lock is held. A null type never matches.
			if (a.getAccountType().equals(type)) {
				return a;
			}
		}
		return null;
	}
}
