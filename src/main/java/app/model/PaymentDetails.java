/*
 * Serializable record of one payment's token, amount, fee, provider, status, redirect URL, client
 * key, reference and items, filled through setters; only provider and items can be read back here.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentDetails implements Serializable {

    private static final long serialVersionUID = 1L;
    private String token;
    private double amount;
    private double fee;
    /**
     * Provider, clientKey and reference start as empty strings, so they stay non-null until a
     * caller passes null; token, status, redirectUrl and items start null.
     */
    private String provider = "";
    private String status;
    private String redirectUrl;
    private String clientKey = "";
    private String reference = "";
    private ArrayList items;


    public String getProvider() {
        return provider;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRedirectUrl(String url) {
        this.redirectUrl = url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
