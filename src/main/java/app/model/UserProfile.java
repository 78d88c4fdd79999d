/*
 * Holds the signed-in user's profile: name and contact details, locale settings, session token,
 * accounts, purchased products, payment and login methods, consent flags and a free-form property
 * map. As a ProfileSource it answers login-type, licence, auto-renew, payment-method and user-id
 * queries. The google and password login flags are derived when setLoginMethods runs, and licences
 * come from entries in the property map. List setters store the given list itself, so later
 * changes by the caller show through the getters.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.ProfileSource;
import app.request.ParamUtils;

public class UserProfile extends ParamUtils implements Serializable, ProfileSource {
    private static final long serialVersionUID = -4643239168338132289L;
    private String firstName;
    private String middleName;
    private String lastName;
    private String userId;
    private String locale;
    private String timeZone;
    private String sessionToken;
    private String country;
    private String postalCode;
    private String region;
    private String city;
    private String provider;
    private String language;
    private String birthday;
    private String phoneNumber;
    private String address;
    private String email;
    private String nickname;
    private boolean emailVerified;
    private boolean googleLogin;
    private boolean passwordLogin;
    /**
     * Collections start empty rather than null, so getters return usable lists until a setter
     * replaces them.
     */
    private ArrayList<Account> accounts = new ArrayList<Account>();
    private ArrayList<BoughtProduct> products = new ArrayList<BoughtProduct>();
    private ArrayList<String> paymentMethods = new ArrayList<String>();
    private ArrayList<String> loginMethods = new ArrayList<String>();
    /**
     * A boxed Boolean, so null can stand for "not answered", separate from true and false.
     */
    private Boolean newsletter;
    private boolean termsAccepted;
    private HashMap<String, String> properties = new HashMap<String, String>();
    private boolean autoRenew;
    private boolean marketingConsent;
    /**
     * Public, untyped lists that callers read and modify directly, outside the setters.
     */
    public ArrayList entries = new ArrayList<>();
    public ArrayList additionalEntries = new ArrayList<>();

    public void setProducts(ArrayList<BoughtProduct> products) {
        this.products = products;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMarketingConsent(boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public void setNewsletter(Boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only firstName gets an empty default. The other strings stay null until set.
     */
    public UserProfile() {
        firstName = "";
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    @Override
    public boolean isEmailVerified() {
        return emailVerified;
    }

    @Override
    public boolean isGoogleLogin() {
        return googleLogin;
    }

    @Override
    public boolean isPasswordLogin() {
        return passwordLogin;
    }

    @Override
    public boolean hasLicense(String licenseName) {
        boolean hasLicense = false;
        // A licence counts as present when its property key exists, whatever its value. For
        // example, licenseName "pro" looks up "_pro_license".
        hasLicense = getProperty(String.format("_%s_license", licenseName)) != null;
        return hasLicense;
    }

    @Override
    public boolean isAutoRenew() {
        return autoRenew;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setProperty(String key, String value) {
        // A later value for the same key replaces the earlier one.
        properties.put(key, value);
    }

    public String getProperty(String key) {
        // Returns null for a key that was never set.
        return this.properties.get(key);
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<Account> accounts) {
        for (Account account : accounts) {
            String details = "account " + account.toString();
        }
        // The list must be non-null, because the loop above iterates it before storing.
        this.accounts = accounts;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocale() {
        return locale;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ArrayList<BoughtProduct> getProducts() {
        return products;
    }

    public void setLoginMethods(ArrayList<String> loginMethods) {

        // Flags are only ever raised here. A later list without "google" or "password" leaves an
        // earlier true flag in place. Matching is exact and case-sensitive, and each element must
        // be non-null.
        for (String loginMethod : loginMethods) {
            if (loginMethod.equals("google"))
                googleLogin = true;
            if (loginMethod.equals("password"))
                passwordLogin = true;
        }
        this.loginMethods = loginMethods;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPaymentMethods(ArrayList<String> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    @Override
    public ArrayList<String> getPaymentMethods() {

        return paymentMethods;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
