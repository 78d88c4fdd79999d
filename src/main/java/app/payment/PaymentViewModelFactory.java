/*
 * Creates the payment-settling view model with the account, payment session, reference, return and
 * cancel URLs, and language supplied when the factory is built. The framework calls create, and
 * only SettlePaymentViewModel or a supertype of it can be produced.
 */
package app.payment;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.model.Account;
import app.model.Product;

import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.SettlePaymentViewModel;

public class PaymentViewModelFactory implements ViewModelProvider.Factory {
    private final Account account;
    private final Product paymentSession;
    private final String paymentReference;
    private final String returnUrl;
    private final String cancelUrl;
    private final String language;

    public PaymentViewModelFactory(Account account, Product paymentSession, String paymentReference, String returnUrl, String cancelUrl, String language) {
        this.account = account;
        this.paymentSession = paymentSession;
        this.paymentReference = paymentReference;
        this.returnUrl = returnUrl;
        this.cancelUrl = cancelUrl;
        this.language = language;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // The creation extras are ignored, so both overloads build the same model from the fields
        // captured at construction.
        return create(modelClass);
    }

    @Override
    public ViewModel create(Class modelClass) {
        // isAssignableFrom checks whether the requested class is SettlePaymentViewModel or a
        // supertype, so a request for ViewModel itself also gets this model.
        if (modelClass.isAssignableFrom(SettlePaymentViewModel.class)) {
            return new SettlePaymentViewModel(account, paymentSession, paymentReference, returnUrl, cancelUrl, language);
        }
        // Any other class fails fast instead of returning null.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
