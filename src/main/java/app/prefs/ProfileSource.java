package app.prefs;

import java.util.ArrayList;

/**
 * The consumer as the screens read it: UserProfile holds the parsed consumer, UserManager's
 * ConsumerState is a live view over the session. Each answers what it holds; the rest reads as
 * unknown (false, empty or null).
 */
public interface ProfileSource {
    default boolean isEmailVerified() { return false; }

    default boolean isGoogleLogin() { return false; }

    default boolean isPasswordLogin() { return false; }

    default boolean hasLicense(String licenseName) { return false; }

    default boolean isAutoRenew() { return false; }

    default ArrayList<String> getPaymentMethods() { return new ArrayList<String>(); }

    default String getUserId() { return null; }

    default boolean hasProduct(String key) { return false; }

    default String getTelephone() { return ""; }

    default ArrayList getProducts() { return new ArrayList(); }

    default boolean isActive() { return false; }

    default boolean isVerificationComplete() { return false; }

    default boolean isVerificationPending() { return false; }

    default boolean isPhoneRequired() { return false; }

    /** The pending verifications of consumer_registration_pending, e.g. ["emailverify"]. */
    default ArrayList<String> getPendingVerifications() { return new ArrayList<String>(); }

    /** Pending verification services of the consumer, such as "smsverify". */
    default ArrayList getOptions() { return new ArrayList(); }

    /** True when the consumer must give a phone number before going on. */
    default boolean isRequired() { return false; }
}
