package billing.account;

/**
 * Created with MilaFen and handed out by getPaymentCache(); it holds nothing yet.
 */
public class PaymentCache {
}
