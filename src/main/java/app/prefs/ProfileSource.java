package app.prefs;

import java.util.ArrayList;

/**
 * The consumer's profile as the screens read it: implemented by the parsed UserProfile and by
 * UserManager's live view over the session (getState, getProfile).
 */
public interface ProfileSource {
    boolean isEmailVerified();

    boolean isGoogleLogin();

    boolean isPasswordLogin();

    boolean hasLicense(String licenseName);

    boolean isAutoRenew();

    ArrayList<String> getPaymentMethods();

    String getUserId();

    boolean hasProduct(String key);

    String getTelephone();

    ArrayList getProducts();

    boolean isActive();

    boolean isVerificationComplete();

    boolean isVerificationPending();

    /**
     * The pending verifications of consumer_registration_pending, e.g. ["emailverify"].
     */
    ArrayList<String> getPendingVerifications();

    boolean isPhoneRequired();

    /** Pending verification services of the consumer, such as "smsverify". */
    ArrayList getOptions();

    /** True when the consumer must give a phone number before going on. */
    boolean isRequired();
}
