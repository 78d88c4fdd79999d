/*
 * Holds the result of one payment, made up of reference, amount, signature, error message and
 * timestamp. The fields are set one by one and kept together through Java serialization under a
 * fixed serialVersionUID.
 */
package app.model;

import java.io.Serializable;

public class PaymentReceipt implements Serializable {
    private static final long serialVersionUID = 7800070847448555957L;
    private String reference;
    private double amount;
    private String errorMessage;
    private String signature;
    private long timestamp;

    /**
     * Error message and signature start null, and amount and timestamp start at zero.
     */
    public PaymentReceipt() {
        super();
        errorMessage = null;
        signature = null;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
