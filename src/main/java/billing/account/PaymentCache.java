package billing.account;

/**
 * Held by MilaFen and handed out by getPaymentCache; no caller uses a member of it yet.
 */
public class PaymentCache {
}
