/*
 * Merchant payment configuration: identifier, locale, currency, success and error URLs with
 * defaults, and allowed and excluded method names. Both method arrays pass through filterMethods
 * in their setters, which drops names outside knownMethods unless they start with CREDITCARD or
 * FPS_. The URL getters fall back to the default URLs when their specific value is null.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentSettings implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is shared by all instances and never part of the serialized form; transient
     * has no effect on a static field. Product.removeReservedKeys checks map keys against the same
     * list.
     */
    public static transient String[] knownMethods = new String[]{
            "CREDITCARD", "IQ_BILLING", "IQ_BONUS", "FREE_PRODUCT", "OPERATOR", "CREDITCARD_ACQUIROPAY", "TESTPAY1", "TESTPAY3", "TESTPAY4", "MASTERPASS", "PH_MOBILEPAY", "CREDITCARD_EDENRED", "PIVO", "FPS_OPENBANK", "FPS_GAZPROM", "PLUSID", "KEVIN", "GIFTCARD_FOLI", "COMMUTERBENEFIT", "EPASSI", "MOBILITYBALANCE"
    };
    private String merchantId;
    private String locale = "";
    /**
     * Start empty rather than null, and the setters store only filtered arrays, so every stored
     * entry has passed the method filter.
     */
    private String[] allowedMethods = new String[]{};
    private String[] excludedMethods = new String[]{};
    private String defaultSuccessUrl = "";
    private String defaultErrorUrl = "";
    private String successUrl;
    private String errorUrl;
    private String currency;
    private String redirectSuccessUrl;
    private String redirectErrorUrl;

    // Keeps CREDITCARD*/FPS_* methods and those listed in knownMethods
    private String[] filterMethods(String[] methods) {
        // Order and duplicates are kept, and matching is case-sensitive. Example: {"CREDITCARD_X",
        // "OTHER", "FPS_Y", "EPASSI", "EPASSI"} gives {"CREDITCARD_X", "FPS_Y", "EPASSI",
        // "EPASSI"}. The array and its elements must be non-null.
        ArrayList filtered = new ArrayList();
        for (String method : methods) {

            if (method.startsWith("CREDITCARD")) {
                filtered.add(method);
                continue;
            }

            if (method.startsWith("FPS_")) {
                filtered.add(method);
                continue;
            }

            for (String knownMethod : knownMethods) {
                if (knownMethod.equals(method)) {
                    filtered.add(method);
                    break;
                }
            }
        }
        return (String[]) filtered.toArray(new String[0]);
    }

    public String getIdentifier() {
        return merchantId;
    }

    public String getDefaultSuccessUrl() {
        return defaultSuccessUrl;
    }

    public String getDefaultErrorUrl() {
        return defaultErrorUrl;
    }

    public String getSuccessUrl() {
        // Only null falls back; an empty successUrl is returned as is.
        if (successUrl == null) {
            return defaultSuccessUrl;
        }
        return successUrl;
    }

    public String getErrorUrl() {
        if (errorUrl == null) {
            return defaultErrorUrl;
        }
        return errorUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRedirectSuccessUrl() {
        // Redirect URLs fall back to the default URLs, not to successUrl or errorUrl.
        if (redirectSuccessUrl == null) {
            return defaultSuccessUrl;
        }
        return redirectSuccessUrl;
    }

    public String getRedirectErrorUrl() {
        if (redirectErrorUrl == null) {
            return defaultErrorUrl;
        }
        return redirectErrorUrl;
    }

    public String[] getAllowedMethods() {
        return allowedMethods;
    }

    public List getAllowedMethodList() {
        // Arrays.asList is a fixed-size view over the stored array, so set() on the list changes
        // these settings while add() throws UnsupportedOperationException.
        return Arrays.asList(allowedMethods);
    }

    public String[] getExcludedMethods() {
        return excludedMethods;
    }

    public List getExcludedMethodList() {
        return Arrays.asList(excludedMethods);
    }

    public boolean isAllowed(String method) {
        // Exact match against the already filtered list, so a name the filter dropped is never
        // reported as allowed.
        for (String allowed : allowedMethods) {
            if (allowed.equals(method)) {
                return true;
            }
        }
        return false;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setDefaultSuccessUrl(String defaultSuccessUrl) {
        this.defaultSuccessUrl = defaultSuccessUrl;
    }

    public void setDefaultErrorUrl(String defaultErrorUrl) {
        this.defaultErrorUrl = defaultErrorUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRedirectSuccessUrl(String redirectSuccessUrl) {
        this.redirectSuccessUrl = redirectSuccessUrl;
    }

    public void setRedirectErrorUrl(String redirectErrorUrl) {
        this.redirectErrorUrl = redirectErrorUrl;
    }

    public void setAllowedMethods(String[] methods) {
        allowedMethods = filterMethods(methods);
    }

    public void setExcludedMethods(String[] methods) {
        excludedMethods = filterMethods(methods);
    }
}
