/*
 * Serializable container for billing data: a reference, token, attempt limit and raw lists of
 * items, options and filters, plus public payment and refund lists that callers fill directly. The
 * nested Option holds one named choice whose display text comes from toString.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BillingInfo implements Serializable {
    /**
     * Fixed version number; changing it makes previously serialized BillingInfo data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1409954448845595206L;
    /**
     * Public and initialised here, so these two lists are not null unless a caller reassigns them;
     * the other list fields stay null until their setters run.
     */
    public ArrayList payments = new ArrayList();
    public ArrayList refunds = new ArrayList();
    private int maxAttempts;
    private String reference;
    private ArrayList options;
    private String token;
    private ArrayList items;
    private ArrayList filters;


    public String getReference() {
        return this.reference;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setFilters(ArrayList filters) {
        this.filters = filters;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setOptions(ArrayList options) {
        this.options = options;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public static class Option implements Serializable {
        private static final long serialVersionUID = 1L;
        private String url;
        private String value;
        private String name;
        private String fallbackName;
        private String note;
        private String code;


        public void setNote(String note) {
            this.note = note;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFallbackName(String name) {
            this.fallbackName = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            if (this.name != null) {
                return this.name;
            }

            return this.fallbackName;
        }
    }
}
