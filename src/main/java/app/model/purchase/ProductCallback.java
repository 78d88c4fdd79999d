/*
 * Receives a product group, possibly null, together with the response it came from.
 */
package app.model.purchase;

import app.model.Response2;

public interface ProductCallback {

    boolean onResult(ProductGroup product, Response2 response);
}
