/*
 * Serializable outcome of a payment: status, method, token, transaction details, amount and
 * currency, redirect URL, checksum and message, each set through its own setter. Only some fields
 * have getters, and isAccepted interprets the status string.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private String status;
    private String paymentMethod;
    private String redirectUrl;
    private String checksum;
    private String message;
    private String token;
    /**
     * Stored by plain assignment, so the getter hands back the same list the caller set and both
     * sides share it.
     */
    private ArrayList items;

    private String transactionId;
    private String payerName;
    private String type;
    /**
     * Amount and currency are stored independently; nothing here ties one to the other.
     */
    private double amount;
    private String currency;
    private String description;
    /**
     * Kept as the caller's string and never parsed here, unlike timestamp, which is held as a
     * number.
     */
    private String date;
    private String reference;


    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getToken() {
        return token;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isAccepted() {
        // Exact, case-sensitive match on "accept"; a null status, "ACCEPT" or "pending" all give
        // false, and putting the constant first keeps a null status from throwing.
        return "accept".equals(status);
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTransactionId(String id) {
        this.transactionId = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPaymentMethod(String method) {
        this.paymentMethod = method;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
