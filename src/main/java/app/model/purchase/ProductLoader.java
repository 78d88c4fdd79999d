/*
 * Loads a product group in up to two fetches. The first fetch, for the requested ids, builds a new
 * ProductGroup. If that group's first variant lists variant products whose ids include one that
 * wasn't requested, a second fetch is made for the whole list. A successful second response is
 * merged in with update before the callback runs. When the first fetch fails, the callback
 * receives null.
 */
package app.model.purchase;

import app.MilaFen;

import java.util.ArrayList;

import app.model.Product;
import app.model.Response2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLoader {

    /**
     * Shared by both steps; each successful first response replaces it.
     */
    private ProductGroup product = null;

    private boolean notifyResult(ProductCallback callback, Response2 response) {
        // Only a status-1 response is merged; otherwise the callback still gets the group built by
        // the first fetch.
        if (response.getStatusCode() == 1) {
            this.product.update(response.getJson());
        }
        callback.onResult(this.product, response);
        return true;
    }

    private boolean onVariantsResponse(ArrayList defaultVariantIds, String sKey, String sPin, ProductCallback callback, Response2 response) {
        if (response.getStatusCode() == 1) {
            this.product = new ProductGroup(response.getJson());
            Product defaultVariant = this.product.getFirstVariant();
            if (defaultVariant != null) {
                JSONArray variantProducts = defaultVariant.getJsonObject().optJSONArray("variant_products");
                ArrayList missingProducts = new ArrayList();
                if (variantProducts != null) {
                    for (int i = 0; i < variantProducts.length(); i++) {
                        JSONObject variant = variantProducts.optJSONObject(i);
                        if (variant != null) {
                            missingProducts.add(variant.optString("id"));
                        }
                    }
                }
                // One unrequested id is enough to trigger the fetch, which asks for the full
                // variant_products list. For example, requesting [a] with variant_products [a, b]
                // fetches [a, b].
                for (Object missingProductId : missingProducts) {
                    if (!defaultVariantIds.contains(missingProductId)) {
                        MilaFen.getInstance().fetchShopProducts(null, missingProducts, sKey, sPin, (o) -> notifyResult(callback, (Response2) o));
                        return false;
                    }
                }
                callback.onResult(this.product, response);
            } else {
                callback.onResult(this.product, response);
            }
        } else {
            callback.onResult(null, response);
        }
        return false;
    }

    public void loadVariants(ArrayList defaultVariantIds, String sKey, String sPin, ProductCallback callback) {
        MilaFen.getInstance().fetchShopProducts(null, defaultVariantIds, sKey, sPin, (o) -> onVariantsResponse(defaultVariantIds, sKey, sPin, callback, (Response2) o));
    }
}
