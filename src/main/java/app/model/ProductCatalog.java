/*
 * Groups purchased products by payment, keeps a flattened list of all their items, and records the
 * server timestamp of the fetch. Equality and hashing use only the key. Group lookup, group
 * replacement and product reads are synchronized, so a reader never sees the groups and the
 * flattened list out of step.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import app.crypto.Clock;

public class ProductCatalog implements Serializable {
    private String key;
    private long timestamp;
    private long timeOffset;
    private ArrayList<PaymentResult> productGroups;
    private ArrayList<BoughtProduct> products;

    private static final long serialVersionUID = 5632385478584609933L;

    public ProductCatalog() {
        this.key = "";
    }

    /**
     * Matches on each group's token, skipping null groups and null tokens, and returns the first
     * match. A null or empty id, or no groups at all, gives null.
     */
    public synchronized PaymentResult findProductGroup(String transactionId) {
        PaymentResult result = null;
        if (transactionId != null && !transactionId.isEmpty()) {
            if (this.productGroups != null) {
                Iterator localIterator = this.productGroups.iterator();
                while (localIterator.hasNext()) {
                    PaymentResult r = (PaymentResult) localIterator.next();
                    if (r != null) {
                        String id = r.getToken();
                        if (id != null && id.equals(transactionId)) {
                            result = r;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ProductCatalog))
            return false;
        // The key starts as "" in the constructor, so two catalogs built without setKey compare
        // equal.
        return this.getKey().equals(((ProductCatalog) obj).getKey());
    }

    @Override
    public int hashCode() {
        return this.getKey() == null ? 0 : this.getKey().hashCode();
    }

    /**
     * The groups list must be non-null. The product list is rebuilt from scratch on each call, in
     * group order, so it matches the given groups exactly.
     */
    public synchronized void setProductGroups(ArrayList<PaymentResult> groups) {
        this.productGroups = groups;
        this.products = new ArrayList<BoughtProduct>();
        Iterator localIterator = groups.iterator();
        while (localIterator.hasNext()) {
            PaymentResult g = (PaymentResult) localIterator.next();
            this.products.addAll(g.getItems());
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Stores the difference between the given timestamp and the local Clock. For example, a
        // timestamp of 5,000 read at local time 3,000 gives an offset of 2,000.
        this.timeOffset = timestamp - Clock.getInstance().currentTime();
    }

    public String getKey() {
        return key;
    }

    /**
     * Before any groups are set, each call returns a new empty list. After that, it returns the
     * shared internal list itself.
     */
    public synchronized ArrayList<BoughtProduct> getProducts() {
        if (this.productGroups == null) {
            return new ArrayList<BoughtProduct>();
        }
        return this.products;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
