package app.util;

import java.util.Map;

/**
 * Gives the stored name (the chosen period of a top-up product) for a product id; without a map
 * there are none and getName gives null.
 */
public class ProductNameProvider {

    private final Map<String, String> names;

    public ProductNameProvider(Map<String, String> names) {
        this.names = names;
    }

    public String getName(String productId) {
        return names == null ? null : names.get(productId);
    }
}
