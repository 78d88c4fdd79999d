/*
 * Pairs a Product with a count and attaches a list of these to an ApiRequest. They go in as a JSON
 * array of {id, count} objects under "product", and each product's locations are appended to the
 * request's existing "location" list.
 */
package app.request;

import app.account.JsonRequestBuilder;
import app.model.Product;
import app.request.core.RequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductLocation implements Serializable {
    private static final long serialVersionUID = 123111L;
    private Product locations;
    private int count;

    public ProductLocation(Product item, int count) {
        this.locations = item;
        this.count = count;
    }

    /**
     * "product" is set even when the list is null, as an empty array. The location list is the
     * same ArrayList object the ApiRequest constructor stored, so addAll changes the request's
     * parameter directly. If no location data was found at construction, there is no list and
     * product locations are dropped.
     */
    public static void attachToRequest(ApiRequest request, List productLocations){
        request.putParam("product", new JsonRequestBuilder().toJsonArray(toMapList(productLocations)));
        //also append the products' locations to the request's existing location list
        ArrayList locationList = (ArrayList)request.getParam("location");
        if(locationList != null && productLocations != null) {
            for(ProductLocation i : (List<ProductLocation>)productLocations){
                locationList.addAll(((Product)i.locations).getLocations());
            }
        }
    }

    /**
     * A null input yields an empty list rather than null.
     */
    public static ArrayList toMapList(List productLocations){
        ArrayList result = new ArrayList();
        if(productLocations != null) {
            for (ProductLocation i : (List<ProductLocation>) productLocations) {
                result.add(i.toMap());
            }
        }
        return result;
    }

    public int getCount() {
        return count;
    }

    public Product getLocations() {
        return locations;
    }

    /**
     * A new builder is made per call. The result holds the product's getId() value and the count.
     */
    public Object toMap() {
        RequestBuilder builder = new JsonRequestBuilder();
        synchronized (this) {
            builder.reset();
            builder.put("id", getLocations().getId());
            builder.put("count", getCount());
            return builder.getJson();
        }
    }
}
