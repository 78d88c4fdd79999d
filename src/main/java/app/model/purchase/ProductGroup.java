/*
 * Builds a group of Product variants from a JSON object's "product" array, with an expiry time
 * taken from its "refresh" string or set one hour ahead. update appends more variants and can only
 * move the expiry earlier. populate later fills the title, subtitle, per-account-type prices and
 * the product and variant ids. getPrice and matches read those populated fields, so both depend on
 * populate having run.
 */
package app.model.purchase;

import app.crypto.Clock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.model.Account;
import app.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductGroup implements Serializable {

    private String name;
    private ArrayList variants = new ArrayList();
    private Product defaultVariant = null;
    private Product firstVariant = null;
    private String title = null;
    private String subtitle = null;
    private String productId = null;
    private String variantId = null;
    private JSONObject json = null;
    /**
     * Maps an account type to a Number price for getPrice; populate replaces the whole map.
     */
    private HashMap values = new HashMap();
    private boolean loaded = false;

    private String source;
    private long expiryTime;

    public ProductGroup(JSONObject source) {
        // The incoming JSON is kept as its text form.
        this.source = source.toString();
        JSONArray products = source.optJSONArray("product");
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject content = products.optJSONObject(i);
                if (content != null) {
                    Product product = Product.fromJson(content);
                    variants.add(product);
                    JSONArray variantProducts = content.optJSONArray("variant_products");
                    // Only the first array entry can become firstVariant, and only when it has a
                    // non-empty variant_products array; later entries never do, even if they have
                    // one.
                    if (variantProducts != null && variantProducts.length() > 0 && i == 0) {
                        firstVariant = product;
                        defaultVariant = firstVariant;
                    }
                }
            }
        }
        String refresh = source.optString("refresh", "");
        if (refresh.isEmpty() == false) {
            expiryTime = Clock.getInstance().parseTime(refresh);
        } else {
            // Example: with no refresh string, the expiry is the current time plus 3,600,000 ms.
            expiryTime = Clock.getInstance().currentTime() + 1 * 60 * 60 * 1000; // default: 1 hour
        }
        // Falls back to the first parsed product when the first entry had no variant_products; it
        // stays null when no entry is a JSON object.
        if (variants.isEmpty() == false && defaultVariant == null) {
            defaultVariant = (Product) variants.get(0);
        }
    }

    /**
     * Appends variants without deduplication, so the same products sent twice appear twice;
     * firstVariant and defaultVariant are left unchanged.
     */
    public void update(JSONObject source) {
        JSONArray products = source.optJSONArray("product");
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject content = products.optJSONObject(i);
                if (content != null) {
                    Product product = Product.fromJson(content);
                    variants.add(product);
                }
            }
        }
        long newExpiry = expiryTime;
        String refresh = source.optString("refresh", "");
        if (refresh.isEmpty() == false) {
            newExpiry = Clock.getInstance().parseTime(refresh);
        } else {
            newExpiry = Clock.getInstance().currentTime() + 1 * 60 * 60 * 1000; // default: 1 hour
        }
        // The earlier time wins: if the stored expiry is one hour away and the new one is two
        // hours away, the stored one is kept.
        if (newExpiry < expiryTime) {
            expiryTime = newExpiry;
        }
    }

    public Product getFirstVariant() {
        return firstVariant;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * A null account, a missing entry or a null mapped value falls back to parsing subtitle;
     * parseDouble throws NullPointerException while subtitle is still null, and
     * NumberFormatException for text that isn't a number.
     */
    public double getPrice(Account account) {
        if (account != null) {
            Number price = (Number) getValues().get(account.getAccountType());
            if (price != null) {
                return price.doubleValue();
            }
        }
        return Double.parseDouble(getSubtitle());
    }

    public HashMap getValues() {
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public ArrayList getVariants() {
        return variants;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public Product getDefaultVariant() {
        return defaultVariant;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The account and its type and number must be non-null; before populate, productId and
     * variantId are null, so the result is false.
     */
    public boolean matches(Account account) {
        return (account.getAccountType().equals(productId) && account.getAccountNumber().equals(variantId));
    }

    public void populate(String title, String subtitle, HashMap values, String productId, String variantId) {
        this.loaded = true;
        this.title = title;
        this.subtitle = subtitle;
        // The caller's map is stored as given, so the caller's later changes to it show up in
        // getPrice.
        this.values = values;
        this.productId = productId;
        this.variantId = variantId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultVariant(Product defaultVariant) {
        this.defaultVariant = defaultVariant;
    }
}
