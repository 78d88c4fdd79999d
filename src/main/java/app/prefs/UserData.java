/*
 * Keeps user settings and login secrets in fields backed by SharedPreferences. The constructor
 * reads the stored keys into fields. Getters return those cached fields, and most setters update a
 * field and write through to preferences only when the value changes. The otp is encrypted with
 * the device key from MilaFen and stored under "password", and also under a login-specific key.
 * The plain pin stays in memory only: "deviceId" holds the device key encrypted with the pin, and
 * checkPin checks a candidate pin by decrypting that value with it. A few flags have no field and
 * are read from preferences on every call.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import app.MilaFen;
import app.crypto.AesCipher;

public class UserData {
    /**
     * Loaded from "previousLogin"; changed only through setPreviousLogin, which ignores null.
     */
    private String previousLogin;
    /**
     * Cached account login; getLogin reloads it from preferences whenever it is empty, and
     * storeLoginPassword reads it to pick the password key.
     */
    private String login;
    /**
     * Stays null unless the constructor decrypts a stored value or saveOtp sets one; clearOtp sets
     * it to "" rather than null, so callers of getOtp must handle both.
     */
    private String otp = null;

    private String loginVirtual;
    private String loginVirtualPassword;
    /**
     * Written only by its own setter; storeLoginPassword never touches it.
     */
    private String loginVirtualRealPassword;

    private String loginRegistered;
    private String loginRegisteredPassword;

    private boolean virtualUserReg;
    private boolean appUpgradeSession;
    private boolean virtualEmailAdded;
    private boolean pinCreated;
    /**
     * Count of consecutive failed pin checks, mirrored in "pinFails"; reset to 0 by savePin,
     * saveOtp and a matching checkPin.
     */
    private int pinFails = 0;
    private String notifyUser;
    private boolean hideVirtual;
    /**
     * Stored as an int; 0 when the key has never been written.
     */
    private int useFingerprintSensor;

    /**
     * Plain pin, set only by savePin and never written to preferences, so it is lost when the
     * object is rebuilt.
     */
    private String pin = null;
    // Persisted under the "deviceId" key.
    private String encryptedPin;

    /**
     * Shared by every encrypt and decrypt path in this class; the key passed in decides which
     * secret can be recovered.
     */
    private final AesCipher cipher = new AesCipher();
    private String region;
    private String regionFilename;
    private String consumerLanguage;
    private int consumerDarkMode;
    private String shareCode = "";
    private String fcmToken;
    private boolean reverseDirection;
    private int gridDisplayType;
    private boolean favoriteToggle;
    private int travelcardExpiredCount = 0;
    private boolean travelcardAlertSeen = false;
    private boolean showDataSavingAlert             = false;
    private boolean loggerEnabled;
    /**
     * Three states: null means the key is absent, which the constructor detects with hasKey rather
     * than falling back to false.
     */
    private Boolean changersEnabled;

    /**
     * The constructor always loads a non-null value (false if missing); it becomes null only
     * through setParkAndRideValidity(null).
     */
    private Boolean parkAndRideValidity;
    private String parkAndRideEndTime;
    private String parkAndRideValidPlate;

    /**
     * Backing store; every get, put and hasKey goes through it, so it must be set before any other
     * line in the constructor.
     */
    private SharedPreferences preferences = null;

    /**
     * Loads every cached field from preferences, then tries to recover the otp. MilaFen must
     * already provide the device key if a login is stored.
     */
    public UserData(SharedPreferences preferences) {

        // The field starts as null, so the given preferences object is always taken here, before
        // the reads below.
        if(this.preferences == null) {
            this.preferences = preferences;
        }

        // Missing string keys load as "", so string fields start non-null and the equals checks in
        // the setters work.
        previousLogin = getString("previousLogin", "");
        loginVirtual = getString("loginVirtual", "");
        loginVirtualPassword = getString("loginVirtualPassword", "");
        loginVirtualRealPassword = getString("loginVirtualRealPassword", "");

        loginRegistered = getString("loginRegistered", "");
        loginRegisteredPassword = getString("loginRegisteredPassword", "");

        virtualUserReg = getBoolean("virtualUserReg", false);
        virtualEmailAdded = getBoolean("virtualEmailAdded", false);
        pinCreated = getBoolean("pinCreated", false);
        pinFails = getInt("pinFails", 0);

        notifyUser = getString("notifyUser", "");
        // The pin-encrypted device key, read back so checkPin works after a restart.
        encryptedPin = getString("deviceId", "");
        hideVirtual = getBoolean("hideVirtual", false);
        appUpgradeSession = getBoolean("appUpgradeSession", false);
        consumerLanguage = getString("consumer_language", "");
        region = getString("region", "");
        regionFilename = getString("region_filename", "");
        useFingerprintSensor = getInt("use_fingerprint_sensor", 0);
        consumerDarkMode = getInt("consumer_dark_mode", 0);
        reverseDirection = getBoolean("frontpage_list_reverse_direction", false);
        gridDisplayType = getInt("frontpage_grid_display_type", 0);
        favoriteToggle = getBoolean("frontpage_list_favorite_toggle", false);
        travelcardExpiredCount = getInt("travelcard_expired_count", 0);
        travelcardAlertSeen = getBoolean("travelcard_alert_seen", false);
        showDataSavingAlert = getBoolean("show_data_saving_alert", false);
        shareCode = getString("SHARECODE", "");
        login = getString("login", "");
        loggerEnabled = getBoolean("APP_LOGGER_ENABLED", false);
        loggerEnabled = getBoolean("APP_LOGGER_ENABLED", false);
        fcmToken = getString("fcmToken", "");
        // getBoolean alone cannot tell an absent key from a stored false, so presence is checked
        // first.
        if (hasKey("changersEnabled")) {
            changersEnabled = getBoolean("changersEnabled", false);
        }
        else {
            changersEnabled = null;
        }

        // Loaded with default false, so a null written earlier through setParkAndRideValidity
        // comes back as false.
        parkAndRideValidity = getBoolean("parkAndRideValidity", false);
        parkAndRideEndTime = getString("parkAndRideEndTime", "");
        parkAndRideValidPlate = getString("parkAndRideValidPlate", "");

        // Recover the stored otp only when a login is present.
        if (login.isEmpty() == false) {
            // persistOtp wrote this value encrypted with the device key, so decrypting with the
            // same key restores the plain otp. If "password" is missing, an empty string is passed
            // to the cipher.
            String encryptedOtp = getString("password", "");
            String salt = MilaFen.getInstance().getDeviceKey();
            otp = cipher.decrypt(encryptedOtp, salt);
        } else {
            Log.e("UserData", "LOGIN empty. Cannot recover otp/password!");
        }

        // Runs after all fields are loaded, so it sees the final constructor state.
        logState();
    }

    /**
     * Each write opens its own editor and calls apply(), which updates the in-memory preference
     * map at once and writes to disk in the background.
     */
    private void putString2(String propertyId, String value) {
        preferences.edit().putString(propertyId, value).apply();
    }
    private void putBoolean2(String propertyId, boolean value) {
        preferences.edit().putBoolean(propertyId, value).apply();
    }

    private void putInt2(String propertyId, int value) {
        preferences.edit().putInt(propertyId, value).apply();
    }

    private void remove2(String propertyId){
        preferences.edit().remove(propertyId).apply();
    }

    /**
     * Used where an absent key must be told apart from a stored default value.
     */
    private boolean hasKey(String propertyId) {
        return preferences.contains(propertyId);
    }

    private String getString(String propertyId, String valueIfMissing) {
        return preferences.getString(propertyId, valueIfMissing);
    }

    private int getInt(String propertyId, int valueIfMissing) {
        return preferences.getInt(propertyId, valueIfMissing);
    }

    private boolean getBoolean(String propertyId, boolean valueIfMissing) {
        return preferences.getBoolean(propertyId, valueIfMissing);
    }

    /**
     * A null key returns null without calling the cipher, so callers comparing the result must
     * expect null.
     */
    private String decrypt(final String str, final String key) {
        if (key != null) {
            return cipher.decrypt(str, key);
        }
        return null;
    }

    synchronized private void setPin(String pin) {
        this.pin = pin;
    }

    // Virtual logins keep the password in loginVirtualPassword, others in loginRegisteredPassword.
    private void storeLoginPassword(String password) {
        // The choice uses the login field at the time of the call, so setLogin must run before
        // saveOtp for the encrypted otp to land under the right key.
        if (VirtualConsumerManager.getInstance().isVirtualLogin(login)) {
            setLoginVirtualPassword(password);
        } else {
            setLoginRegisteredPassword(password);
        }
    }

    /**
     * Encrypts once and writes the same ciphertext under "password" and under the login-specific
     * key; a null or empty otp writes nothing.
     */
    synchronized private void persistOtp() {
        String currentOtp = getOtp();
        if (currentOtp != null && !currentOtp.isEmpty()) {
            String encryptedOtp = encrypt(currentOtp);
            storeLoginPassword(encryptedOtp);
            putString2("password", encryptedOtp);
        }
    }

    /**
     * An empty or null value is not written, so an existing "deviceId" entry is kept.
     */
    synchronized private void persistEncryptedPin() {
        String value = encryptedPin;
        if (value != null && !value.isEmpty()) {
            putString2("deviceId", encryptedPin);
        }
    }

    /**
     * Checks that the key exists, not its value: this returns true even when false is stored. Use
     * isPinCreated for the value.
     */
    synchronized public boolean hasPinCreated() {
        return hasKey("pinCreated");
    }

    /**
     * True while an encrypted otp is stored; clearOtp removes the key.
     */
    synchronized public boolean hasPassword() {
        return hasKey("password");
    }

    synchronized public boolean hasConsumerLanguage() {
        return hasKey("consumer_language");
    }

    synchronized public boolean hasFingerprintSensorSetting() {
        return hasKey("use_fingerprint_sensor");
    }

    synchronized public boolean hasConsumerDarkMode() {
        return hasKey("consumer_dark_mode");
    }

    /**
     * Key presence only; clearLogin removes the key, and setLogin never writes an empty login.
     */
    synchronized public boolean hasLogin() {
        return hasKey("login");
    }

    synchronized public void clearLogin() {
        login = "";
        remove2("login");
    }

    /**
     * Removes the stored ciphertext but leaves the login-specific password keys untouched.
     */
    synchronized public void clearOtp() {
        otp = "";
        remove2("password");
    }

    /**
     * Returns the stored ciphertext, not the plain otp; getOtp holds the decrypted value.
     */
    synchronized public String getPassword() {
        return getString("password", "");
    }

    synchronized public String getOtp() {
        return otp;
    }

    synchronized private void setOtp(String value) {
        this.otp = value;
    }

    /**
     * Null or empty input is ignored entirely, so the fail count is not reset. setOtp must come
     * before persistOtp, because persistOtp reads the otp through getOtp.
     */
    public void saveOtp(String value) {
        if (value != null && !value.isEmpty()) {
            setOtp(value);
            setPinFails(0);
            persistOtp();
        }
    }

    synchronized public void clearNotifyUser() {
        notifyUser = "";
        remove2("notifyUser");
    }

    synchronized public void clearLoginVirtual() {
        loginVirtual = "";
        remove2("loginVirtual");
    }

    synchronized public void clearLoginVirtualPassword() {
        loginVirtualPassword = "";
        remove2("loginVirtualPassword");
    }

    synchronized public void clearLoginRegisteredPassword() {
        loginRegisteredPassword = "";
        remove2("loginRegisteredPassword");
    }

    /**
     * The device key is the plaintext and the pin is the cipher key. For pin "1234" this stores
     * encrypt(deviceKey, "1234") under "deviceId". The fail count is reset first, and pinCreated
     * is not changed here.
     */
    public void savePin(String pin) {
        setPinFails(0);
        setPin(pin);
        encryptedPin = encryptWithKey(MilaFen.getInstance().getDeviceKey(), pin);
        persistEncryptedPin();
    }

    // Returns 0 on a match, the new fail count on a mismatch, or 3 when no pin is given.
    synchronized public int checkPin(String pin) {
        int result;
        if (pin != null) {
            // Decrypting with the candidate pin gives back the device key only for the pin used in
            // savePin. Example: saved with "1234", checked with "1235", fails 0 →
            // incrementPinFails stores and returns 1.
            if (decrypt(encryptedPin, pin).equals(MilaFen.getInstance().getDeviceKey())) {
                result = 0;
                setPinFails(0);
            } else {
                result = incrementPinFails();
                Log.e("UserData", "pin fails: " + result);
            }
        } else {
            Log.e("UserData", "pin is null");
            result = 3;
        }
        return result;
    }

    /**
     * Always uses MilaFen's device key as the key, the same key the constructor uses to decrypt
     * "password".
     */
    public String encrypt(final String str) {
        final String s;
        String salt = MilaFen.getInstance().getDeviceKey();
        s = cipher.encrypt(str, salt);
        return s;
    }

    /**
     * The first argument is the plaintext and the second the key; savePin passes the device key
     * first and the pin second.
     */
    public String encryptWithKey(final String str, final String key) {
        final String s;
        s = cipher.encrypt(str, key);
        return s;
    }

    /**
     * Writes on every call, even when the value is unchanged.
     */
    synchronized public void setShareCode(String ShareCode){
        shareCode = ShareCode;
        putString2("SHARECODE", ShareCode);
    }

    public String getShareCode(){
        return shareCode;
    }

    /**
     * Calls logPreferences first, then formats each cached field with its label right-aligned to
     * 26 characters.
     */
    public void logState() {
        logPreferences();
        new StringBuilder().append(String.format("%26s", "mLogin")).append(" ").append(login);
        new StringBuilder().append(String.format("%26s", "mPreviousLogin")).append(" ").append(previousLogin);
        new StringBuilder().append(String.format("%26s", "mOtp")).append(" ").append(otp);
        new StringBuilder().append(String.format("%26s", "mLoginVirtual")).append(" ").append(loginVirtual);
        new StringBuilder().append(String.format("%26s", "mLoginVirtualPassword")).append(" ").append(loginVirtualPassword);
        new StringBuilder().append(String.format("%26s", "mLoginVirtualRealPassword")).append(" ").append(loginVirtualRealPassword);
        new StringBuilder().append(String.format("%26s", "mLoginRegistered")).append(" ").append(loginRegistered);
        new StringBuilder().append(String.format("%26s", "mLoginRegisteredPassword")).append(" ").append(loginRegisteredPassword);
        new StringBuilder().append(String.format("%26s", "mVirtualConsumerRegistered")).append(" ").append(virtualUserReg);
        new StringBuilder().append(String.format("%26s", "mPin")).append(" ").append(pin);
        new StringBuilder().append(String.format("%26s", "mEncryptedPin")).append(" ").append(encryptedPin);
        new StringBuilder().append(String.format("%26s", "mPinCreated exists")).append(" ").append(hasKey("pinCreated"));
        new StringBuilder().append(String.format("%26s", "mPinCreated")).append(" ").append(pinCreated);
        new StringBuilder().append(String.format("%26s", "mPinFailsCount")).append(" ").append(pinFails);
        new StringBuilder().append(String.format("%26s", "mVirtualUserEmailAdded")).append(" ").append(virtualEmailAdded);
        new StringBuilder().append(String.format("%26s", "mConsumerLanguage")).append(" ").append(consumerLanguage);
        new StringBuilder().append(String.format("%26s", "mRegion")).append(" ").append(region);
        new StringBuilder().append(String.format("%26s", "mRegionFilename")).append(" ").append(regionFilename);
        new StringBuilder().append(String.format("%26s", "mUseFingerprintSensor")).append(" ").append(useFingerprintSensor);
        new StringBuilder().append(String.format("%26s", "mConsumerDarkMode")).append(" ").append(consumerDarkMode);
        new StringBuilder().append(String.format("%26s", "mDisableDataSavingAlert")).append(" ").append(showDataSavingAlert);
        new StringBuilder().append(String.format("%26s", "mAppUpgradedSession")).append(" ").append(appUpgradeSession);
        new StringBuilder().append(String.format("%26s", "mShareCode")).append(" ").append(shareCode);
        new StringBuilder().append(String.format("%26s", "mFcmToken")).append(" ").append(fcmToken);
        new StringBuilder().append(String.format("%26s", "mReverseDirection")).append(" ").append(reverseDirection);
        new StringBuilder().append(String.format("%26s", "mGridDisplayType")).append(" ").append(gridDisplayType);
        new StringBuilder().append(String.format("%26s", "mIsFavoriteToggle")).append(" ").append(favoriteToggle);
    }

    /**
     * Reads every value straight from preferences instead of the cached fields.
     */
    public void logPreferences() {
        new StringBuilder().append(String.format("%26s", "login")).append(" ").append(getString("login", ""));
        new StringBuilder().append(String.format("%26s", "previousLogin")).append(" ").append(getString("previousLogin", ""));
        new StringBuilder().append(String.format("%26s", "password")).append(" ").append(getString("password", ""));
        new StringBuilder().append(String.format("%26s", "loginVirtual")).append(" ").append(getString("loginVirtual", ""));
        new StringBuilder().append(String.format("%26s", "loginVirtualPassword")).append(" ").append(getString("loginVirtualPassword", ""));
        new StringBuilder().append(String.format("%26s", "loginRegistered")).append(" ").append(getString("loginRegistered", ""));
        new StringBuilder().append(String.format("%26s", "loginRegisteredPassword")).append(" ").append(getString("loginRegisteredPassword", ""));
        new StringBuilder().append(String.format("%26s", "virtualUserReg")).append(" ").append(getBoolean("virtualUserReg", false));
        new StringBuilder().append(String.format("%26s", "virtualEmailAdded")).append(" ").append(getBoolean("virtualEmailAdded", false));
        new StringBuilder().append(String.format("%26s", "hideVirtual")).append(" ").append(getBoolean("hideVirtual", false));
        new StringBuilder().append(String.format("%26s", "pinCreated")).append(" ").append(getBoolean("pinCreated", false));
        new StringBuilder().append(String.format("%26s", "pinFails")).append(" ").append(getInt("pinFails", 0));
        new StringBuilder().append(String.format("%26s", "notifyUser")).append(" ").append(getString("notifyUser", ""));
        new StringBuilder().append(String.format("%26s", "deviceId")).append(" ").append(getString("deviceId", ""));
        new StringBuilder().append(String.format("%26s", "consumer_language")).append(" ").append(getString("consumer_language", ""));
        new StringBuilder().append(String.format("%26s", "region")).append(" ").append(getString("region", ""));
        new StringBuilder().append(String.format("%26s", "region_filename")).append(" ").append(getString("region_filename", ""));
        new StringBuilder().append(String.format("%26s", "use_fingerprint_sensor")).append(" ").append(getInt("use_fingerprint_sensor", 0));
        new StringBuilder().append(String.format("%26s", "consumer_dark_mode")).append(" ").append(getInt("consumer_dark_mode", 0));
        new StringBuilder().append(String.format("%26s", "appUpgradeSession")).append(" ").append(getBoolean("appUpgradeSession", false));
        new StringBuilder().append(String.format("%26s", "SHARECODE")).append(" ").append(getString("SHARECODE", ""));
        new StringBuilder().append(String.format("%26s", "fcmToken")).append(" ").append(getString("fcmToken", ""));
        new StringBuilder().append(String.format("%26s", "frontpage_list_reverse_direction")).append(" ").append(getBoolean("frontpage_list_reverse_direction", false));
        new StringBuilder().append(String.format("%26s", "frontpage_grid_display_type")).append(" ").append(getInt("frontpage_grid_display_type", 0));
        new StringBuilder().append(String.format("%26s", "travelcard_expired_count")).append(" ").append(getInt("travelcard_expired_count", 0));
        new StringBuilder().append(String.format("%26s", "travelcard_alert_seen")).append(" ").append(getBoolean("travelcard_alert_seen", false));
        new StringBuilder().append(String.format("%26s", "frontpage_list_favorite_toggle")).append(" ").append(getBoolean("frontpage_list_favorite_toggle", false));
        new StringBuilder().append(String.format("%26s", "parkAndRideValidity")).append(" ").append(getBoolean("parkAndRideValidity", false));
        new StringBuilder().append(String.format("%26s", "parkAndRideEndTime")).append(" ").append(getString("parkAndRideEndTime", ""));
        new StringBuilder().append(String.format("%26s", "parkAndRideValidPlate")).append(" ").append(getString("parkAndRideValidPlate", ""));
        // An absent changersEnabled key is shown as "(null)", matching the null the constructor
        // loads.
        if (hasKey("changersEnabled")) {
            new StringBuilder().append(String.format("%26s", "changersEnabled")).append(" ").append(getBoolean("changersEnabled", false));
        }
        else {
            new StringBuilder().append(String.format("%26s", "changersEnabled")).append(" (null)");
        }
    }

    public String getFcmToken() {
        return fcmToken;
    }
    /**
     * isEmpty is called on the argument, so it must not be null. An empty token removes the key,
     * and after a restart it loads back as "".
     */
    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        if (fcmToken.isEmpty()) {
            remove2("fcmToken");
        }
        else {
            putString2("fcmToken", fcmToken);
        }
    }

    public void setTravelcardExpiredCount(int count){
        // Writes only when the count differs from the cached value.
        if (getTravelcardExpiredCount() != count) {
            travelcardExpiredCount = count;
            putInt2("travelcard_expired_count", travelcardExpiredCount);
        }
    }

    synchronized public int getTravelcardExpiredCount(){
        return travelcardExpiredCount;
    }


    /**
     * The write is skipped when the flag already matches, so the key stays absent until the value
     * first differs from false.
     */
    synchronized public void setTravelcardAlertSeen(boolean isSeen){
        if (isTravelcardAlertSeen() != isSeen) {
            travelcardAlertSeen = isSeen;
            putBoolean2("travelcard_alert_seen", travelcardAlertSeen);
        }
    }

    synchronized public boolean isTravelcardAlertSeen(){
        return travelcardAlertSeen;
    }


    /**
     * Writes only on change, so an unchanged value causes no preference write.
     */
    synchronized public void setShowDataSavingAlert(boolean showDataSavingAlert){
        if (isShowDataSavingAlert() != showDataSavingAlert) {
            this.showDataSavingAlert = showDataSavingAlert;
            putBoolean2("show_data_saving_alert", this.showDataSavingAlert);
        }
    }

    synchronized public boolean isShowDataSavingAlert() {
        return showDataSavingAlert;
    }

    /**
     * Has no cached field; isNotificationEnabled reads preferences on every call, and false is
     * returned if the key was never set.
     */
    synchronized public void setNotificationEnabled(boolean enabled) {
        putBoolean2("notification_enabled", enabled);
    }

    synchronized public boolean isNotificationEnabled() {
        return getBoolean("notification_enabled", false);
    }


    /**
     * The argument must not be null. "" removes the key, and the constructor loads a missing key
     * as "", so both paths give the same state after a restart.
     */
    public void setParkAndRideEndTime(String parkAndRideEndTime){
        this.parkAndRideEndTime = parkAndRideEndTime;
        if (parkAndRideEndTime.equals("")) {
            remove2("parkAndRideEndTime");
        }
        else {
            putString2("parkAndRideEndTime", parkAndRideEndTime);
        }
    }

    public String getParkAndRideEndTime(){
        return parkAndRideEndTime;
    }

    /**
     * Null removes the key, but the constructor loads a missing key as false, so a null value does
     * not survive a restart.
     */
    public void setParkAndRideValidity(Boolean parkAndRideValidity){
        this.parkAndRideValidity = parkAndRideValidity;
        if (parkAndRideValidity != null) {
            putBoolean2("parkAndRideValidity", parkAndRideValidity);
        }
        else {
            remove2("parkAndRideValidity");
        }
    }

    public Boolean getParkAndRideValidity(){
        return parkAndRideValidity;
    }

    /**
     * The argument must not be null. An empty plate removes the key rather than storing "".
     */
    public void setParkAndRideValidPlate(String parkAndRideValidPlate){
        this.parkAndRideValidPlate = parkAndRideValidPlate;

        if (parkAndRideValidPlate.equals("")) {
            remove2("parkAndRideValidPlate");
        }
        else {
            putString2("parkAndRideValidPlate", parkAndRideValidPlate);
        }
    }

    public String getParkAndRideValidPlate(){
        return parkAndRideValidPlate;
    }


    public boolean isLoggerEnabled() {
        return loggerEnabled;
    }
    /**
     * Writes on every call, even when the value is unchanged.
     */
    synchronized public void setLoggerEnabled(boolean loggerEnabled) {
        this.loggerEnabled = loggerEnabled;
        putBoolean2("APP_LOGGER_ENABLED", loggerEnabled);
    }


    /**
     * Null removes the key. The constructor's hasKey check then restores null, so all three states
     * survive a restart.
     */
    public void setChangersEnabled(Boolean changersEnabled) {
        this.changersEnabled = changersEnabled;
        if (changersEnabled != null) {
            putBoolean2("changersEnabled", changersEnabled);
        }
        else {
            remove2("changersEnabled");
        }
    }
    public Boolean getChangersEnabled() {
        return changersEnabled;
    }

    /**
     * Read from preferences on every call; false until setLostPasswordUsed writes the key.
     */
    synchronized public boolean isLostPasswordUsed() {
        return	getBoolean("lostPasswordUsed", false);
    }
    synchronized public void setLostPasswordUsed(boolean lostPasswordUsed){
        putBoolean2("lostPasswordUsed", lostPasswordUsed);
    }

    synchronized public boolean isVirtualUserReg() {
        return virtualUserReg;
    }

    synchronized public void setVirtualUserReg(boolean virtualUserReg) {
        if(isVirtualUserReg() != virtualUserReg) {
            this.virtualUserReg = virtualUserReg;
            putBoolean2("virtualUserReg", virtualUserReg);
        }
    }

    synchronized public boolean isAppUpgradeSession() {

        return appUpgradeSession;
    }
    /**
     * When the key is absent, the value is written even if it equals the cached default. Example:
     * on a fresh store the field is false, and calling with false still creates the key; later
     * calls write only on change.
     */
    synchronized public void setAppUpgradeSession(boolean appUpgradeSession) {
        if(!hasKey("appUpgradeSession")){
            this.appUpgradeSession = appUpgradeSession;
            putBoolean2("appUpgradeSession", appUpgradeSession);
        } else if (this.appUpgradeSession != appUpgradeSession) {
            this.appUpgradeSession = appUpgradeSession;
            putBoolean2("appUpgradeSession", appUpgradeSession);
        }
    }

    /**
     * An empty cached login is refreshed from preferences; after clearLogin the key is gone, so
     * this still returns "".
     */
    synchronized public String getLogin() {
        if (login == null || login.isEmpty()) login = getString("login", "");
        return login;
    }
    /**
     * Null and empty values are ignored, so this cannot clear the login; clearLogin does that. An
     * unchanged login writes nothing.
     */
    synchronized public void setLogin(final String login) {
        if (login != null) {
            if (!login.isEmpty()) {
                if (this.login.equals(login) == false) {
                    this.login = login;
                    putString2("login", login);
                }
            }
        }
    }

    synchronized public String getLoginRegistered() {
        return loginRegistered;
    }
    /**
     * Unlike setLogin, an empty string is accepted and stored; only null is ignored.
     */
    synchronized public void setLoginRegistered(final String loginRegistered) {
        if (loginRegistered != null) {
            String oldVal = getLoginRegistered();
            if (!loginRegistered.equals(oldVal)) {
                this.loginRegistered = loginRegistered;
                putString2("loginRegistered", loginRegistered);
            }
        }
    }

    synchronized public String getLoginVirtual() {
        return loginVirtual;
    }
    /**
     * Writes only when the new value differs; null is ignored, and clearLoginVirtual is the way to
     * remove the key.
     */
    synchronized public void setLoginVirtual(final String loginVirtual) {
        if (loginVirtual != null) {
            String oldVal = getLoginVirtual();
            if (!loginVirtual.equals(oldVal)) {
                this.loginVirtual = loginVirtual;
                putString2("loginVirtual", loginVirtual);
            }
        }
    }

    synchronized public String getLoginVirtualPassword() {
        return loginVirtualPassword;
    }
    /**
     * Receives the encrypted otp from storeLoginPassword when the current login is virtual;
     * unchanged values are not rewritten.
     */
    synchronized public void setLoginVirtualPassword(final String loginVirtualPassword) {
        if (loginVirtualPassword != null) {
            String oldVal = getLoginVirtualPassword();
            if (!loginVirtualPassword.equals(oldVal)) {
                this.loginVirtualPassword = loginVirtualPassword;
                putString2("loginVirtualPassword", loginVirtualPassword);
            }
        }
    }

    /**
     * Not synchronized, unlike the other password accessors; it returns the cached ciphertext
     * written by storeLoginPassword or the setter.
     */
    public String getLoginRegisteredPassword() {
        return loginRegisteredPassword;
    }

    /**
     * Receives the encrypted otp from storeLoginPassword for non-virtual logins; null is ignored.
     */
    synchronized public void setLoginRegisteredPassword(final String loginRegisteredPassword) {
        if (loginRegisteredPassword != null) {
            String oldVal = getLoginRegisteredPassword();
            if (!loginRegisteredPassword.equals(oldVal)) {
                this.loginRegisteredPassword = loginRegisteredPassword;
                putString2("loginRegisteredPassword", loginRegisteredPassword);
            }
        }
    }

    synchronized public String getLoginVirtualRealPassword() {
        return loginVirtualRealPassword;
    }

    /**
     * Only this setter changes this value; null is ignored and equal values are not rewritten.
     */
    synchronized public void setLoginVirtualRealPassword(final String loginVirtualRealPassword) {
        if (loginVirtualRealPassword != null) {
            String oldVal = getLoginVirtualRealPassword();
            if (!loginVirtualRealPassword.equals(oldVal)) {
                this.loginVirtualRealPassword = loginVirtualRealPassword;
                putString2("loginVirtualRealPassword", loginVirtualRealPassword);
            }
        }
    }

    synchronized public String getNotifyUser() {
        return notifyUser;
    }

    /**
     * Null is ignored; clearNotifyUser is the way to remove the key.
     */
    synchronized public void setNotifyUser(final String notifyUser) {
        if (notifyUser != null) {
            String oldval = this.getNotifyUser();
            if (!notifyUser.equals(oldval)) {
                this.notifyUser = notifyUser;

                putString2("notifyUser", notifyUser);

            }
        }
    }

    synchronized public String getPreviousLogin() { return previousLogin; }
    /**
     * Null is ignored, and a value equal to the cached one writes nothing.
     */
    synchronized public void setPreviousLogin(final String previousLogin) {
        if (previousLogin != null) {
            String oldVal = this.getPreviousLogin();
            if (!previousLogin.equals(oldVal)) {
                new StringBuilder().append("setPreviousLogin: ").append(previousLogin);
                this.previousLogin = previousLogin;
                putString2("previousLogin", previousLogin);
            }
        }
    }

    synchronized public boolean isPinCreated() {
        return pinCreated;
    }

    /**
     * Writes only on change. On a fresh store the field is false, so setPinCreated(false) writes
     * nothing and hasPinCreated stays false until true is set once.
     */
    synchronized public void setPinCreated(boolean pinCreated) {
        if(this.isPinCreated() != pinCreated) {
            this.pinCreated = pinCreated;
            putBoolean2("pinCreated", pinCreated);
        }
    }

    /**
     * No cached field; every call reads "OTP_ERROR_STATE" from preferences, defaulting to false.
     */
    public boolean isOtpErrorState() {
        return getBoolean("OTP_ERROR_STATE", false);
    }
    public void setOtpErrorState(boolean error) {
        putBoolean2("OTP_ERROR_STATE", error);
    }
    synchronized public int getPinFails() {
        return pinFails;
    }

    /**
     * Writes only when the count changes, so resetting an already-zero count writes nothing.
     */
    synchronized public void setPinFails(int pinFails) {
        if(getPinFails() != pinFails) {
            this.pinFails = pinFails;
            putInt2("pinFails", pinFails);
        }
    }

    /**
     * Removes the key instead of storing 0; the constructor loads a missing key as 0, so the value
     * after a restart is the same.
     */
    synchronized public void clearPinFails() {
        pinFails = 0;
        remove2("pinFails");
    }

    /**
     * Reads, adds one and stores the result through setPinFails. Example: 2 becomes 3, which is
     * stored and returned. There is no upper bound here.
     */
    synchronized public int incrementPinFails() {
       int id = getPinFails();
       id++;
       setPinFails(id);

       return id;
    }

    synchronized public String getRegion() {
        return region;
    }

    /**
     * Null is ignored; an empty string is stored like any other value.
     */
    synchronized public void setRegion(final String region) {
        if (region != null) {
            String oldVal = getRegion();
            if (!region.equals(oldVal)) {
                this.region = region;
                putString2("region", region);
            }
        }
    }

    synchronized public String getRegionFilename() {
        return regionFilename;
    }

    /**
     * Persisted under "region_filename"; null is ignored and equal values are not rewritten.
     */
    synchronized public void setRegionFilename(final String regionFilename) {
        if (regionFilename != null) {
            String oldVal = getRegionFilename();
            if (!regionFilename.equals(oldVal)) {
                this.regionFilename = regionFilename;
                putString2("region_filename", regionFilename);
            }
        }
    }

    synchronized public int getUseFingerprintSensor() {
        return useFingerprintSensor;
    }

    /**
     * Writes only when the value changes; hasFingerprintSensorSetting tells whether the key was
     * ever written.
     */
    synchronized public void setUseFingerprintSensor(final int useFingerprintSensor) {

        if(getUseFingerprintSensor() != useFingerprintSensor) {
            this.useFingerprintSensor = useFingerprintSensor;
            putInt2("use_fingerprint_sensor", useFingerprintSensor);
        }
    }

    synchronized public boolean isVirtualEmailAdded() {
        return virtualEmailAdded;
    }

    /**
     * Writes only on change, so the key stays absent while the value never differs from false.
     */
    synchronized public void setVirtualEmailAdded(boolean virtualEmailAdded) {
        if(isVirtualEmailAdded() != virtualEmailAdded) {
            this.virtualEmailAdded = virtualEmailAdded;
            putBoolean2("virtualEmailAdded", virtualEmailAdded);
        }
    }

    synchronized public String getConsumerLanguage() {
        return consumerLanguage;
    }

    /**
     * Null is ignored. hasConsumerLanguage checks key presence, so it becomes true only after a
     * value other than the cached one has been stored.
     */
    synchronized public void setConsumerLanguage(String consumerLanguage) {
        if(consumerLanguage != null) {
            String oldVal = this.getConsumerLanguage();
            if (!consumerLanguage.equals(oldVal)) {
                this.consumerLanguage = consumerLanguage;
                putString2("consumer_language", consumerLanguage);
            }
        }
    }

    synchronized public int getConsumerDarkMode() {

        return consumerDarkMode;
    }

    /**
     * Writes only on change. From the default 0, setting 0 leaves the key absent and
     * hasConsumerDarkMode false.
     */
    synchronized public void setConsumerDarkMode(final int consumerDarkMode) {

        if (getConsumerDarkMode() != consumerDarkMode) {
            this.consumerDarkMode = consumerDarkMode;
            putInt2("consumer_dark_mode", consumerDarkMode);
        }
    }

    synchronized public boolean isReverseDirection() {
        return reverseDirection;
    }

    /**
     * Persisted under "frontpage_list_reverse_direction" only when the value differs from the
     * cached one.
     */
    synchronized public void setReverseDirection(final boolean isReverseDirection) {
        if(isReverseDirection() != isReverseDirection) {
            this.reverseDirection = isReverseDirection;
            putBoolean2("frontpage_list_reverse_direction", isReverseDirection);
        }
    }

    synchronized public int getGridDisplayType() {
        return gridDisplayType;
    }

    /**
     * Unlike most setters here, this one is not synchronized; it writes only when the value
     * differs from the cached one.
     */
    public void setGridDisplayType(final int gridDisplayType) {

        if(getGridDisplayType() != gridDisplayType) {
            this.gridDisplayType = gridDisplayType;
            putInt2("frontpage_grid_display_type", gridDisplayType);
        }
    }

    synchronized public boolean isFavoriteToggle() {

        return favoriteToggle;
    }

    /**
     * Persisted under "frontpage_list_favorite_toggle"; equal values are not rewritten.
     */
    synchronized public void setFavoriteToggle(final boolean favoriteToggle) {

        if(isFavoriteToggle() != favoriteToggle) {
            this.favoriteToggle = favoriteToggle;
            putBoolean2("frontpage_list_favorite_toggle", favoriteToggle);
        }
    }

}
