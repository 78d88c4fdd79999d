/*
 * Serializable product with price, VAT, validity, texts, shop id, per-method price maps, location
 * points and flags. fromJson is the main way in: it reads JSON fields with defaults, asks
 * JsonHelper for the per-method price and surplus maps, strips keys that are not payment method
 * names, and turns the first two "location" entries into trip_from and trip_to maps. The JSON is
 * kept both as a transient object and as a string so getJsonObject can rebuild it after
 * deserialization.
 */
package app.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.JsonHelper;
import app.request.ApiRequest;

public class Product implements Serializable {
    private static final long serialVersionUID = 1L;
    private double amount;
    private double amountNoVat;
    private double vat;
    private double vatPercent;
    private String currency;
    private double validitySeconds;
    private String name;
    private String description;
    private String paymentDisplay;
    private String id;
    private String jsonString;
    /**
     * Transient because JSONObject is not Serializable; jsonString carries the same content across
     * serialization.
     */
    private transient JSONObject jsonObject;
    private String shopId = "";
    private String buyableReason;

    private HashMap attributes = new HashMap();
    private HashMap extraAttributes = new HashMap();

    private ArrayList ids = new ArrayList();
    private String subtitle = "";
    private String note = "";
    private String category = "";
    private HashMap optionalAttributes = null;
    private ArrayList locations = new ArrayList();
    private ArrayList flags = new ArrayList();

    public Product() {
        // Every instance, including each one built by fromJson, takes its shop id from
        // ApiRequest's cached id at construction.
        setShopId(ApiRequest.getCachedId());
    }

    // Removes every key that is neither a known payment method nor a CREDITCARD*/FPS_* variant
    public static void removeReservedKeys(HashMap map) {
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet would throw ConcurrentModificationException. Keys must be Strings
        // or the cast fails. Example: {"CREDITCARD_A", "EPASSI", "price"} keeps the first two and
        // removes "price".
        ArrayList keysToDelete = new ArrayList();

        for (String key : (Set<String>) map.keySet()) {
            // Same rule as PaymentSettings.filterMethods: a CREDITCARD or FPS_ prefix keeps the
            // key, otherwise only an exact match in knownMethods does.
            boolean delete = !(key.startsWith("CREDITCARD") || key.startsWith("FPS_"));
            for (String str : PaymentSettings.knownMethods) {
                if (str.equals(key)) {
                    delete = false;
                    break;
                }
            }
            if (delete) {
                keysToDelete.add(key);
            }
        }
        for (Object key : keysToDelete) {
            map.remove(key);
        }
    }

    public static Product fromJson(JSONObject json) {
        Product product = new Product();

        product.jsonObject = json;
        product.setJsonString(json.toString());
        product.setId(json.optString("id", ""));
        // The id is also appended to ids, so a freshly parsed product has exactly one entry there,
        // which is "" when the JSON has no id.
        product.getIds().add(json.optString("id", ""));
        product.setName(json.optString("name", ""));
        product.setDescription(json.optString("description", ""));
        product.setCurrency(json.optString("currency", ""));
        // Missing numeric fields become 0 and missing text fields "", so a product parsed from {}
        // has amount 0 and name "".
        product.setAmount(json.optDouble("amount", 0));
        product.setAmountVat(json.optDouble("amount_vat", 0));
        product.setAmountNoVat(json.optDouble("amount_no_vat", 0));
        product.setVatPercent(json.optDouble("amount_vat_percent", 0));
        product.setValiditySeconds(json.optDouble("validityseconds", 0));
        product.setPaymentDisplay(json.optString("payment_display", ""));
        product.setBuyableReason(json.optString("buyable_reason", ""));
        product.flags = JsonHelper.toStringList(json.optJSONArray("flags"));

        HashMap methodPrices = JsonHelper.getPricePerTypeMap(json);
        HashMap extra = JsonHelper.getAmountSurplusMap(json);
        product.category = JsonHelper.getMerchantId(json);

        // Both maps are filtered in place before being stored, so only payment method keys reach
        // attributes and extraAttributes.
        removeReservedKeys(methodPrices);
        removeReservedKeys(extra);
        product.setAttributes(methodPrices);
        product.setExtraAttributes(extra);

        if (json.has("amount_surplus")) {
            product.setAttributes(methodPrices);
        }

        try {
            JSONArray loc = json.optJSONArray("location");
            // Needs at least two entries; any later entries are ignored, and only the start point
            // carries a timestamp.
            if (loc != null && loc.length() >= 2) {
                JSONObject from = loc.optJSONObject(0);
                JSONObject to = loc.optJSONObject(1);

                HashMap fromMap = new HashMap();
                fromMap.put("type", "trip_from");
                fromMap.put("timestamp", from.optString("timestamp"));
                fromMap.put("latitude", from.optString("latitude"));
                fromMap.put("longitude", from.optString("longitude"));
                fromMap.put("normalized", from.optString("normalized"));
                HashMap toMap = new HashMap();
                toMap.put("type", "trip_to");
                toMap.put("latitude", to.optString("latitude"));
                toMap.put("longitude", to.optString("longitude"));
                toMap.put("normalized", to.optString("normalized"));

                // Both maps are added only after both are built, so a failure while reading either
                // entry, such as a non-object entry leaving from or to null, is logged by the
                // catch and leaves locations unchanged.
                product.addLocation(fromMap);
                product.addLocation(toMap);
            }

        } catch (Exception e) {
            Log.e("Product", "ERROR parsing location object");
        }

        return product;
    }

    public void setBuyableReason(String reason) {
        this.buyableReason = reason;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttributes(HashMap map) {
        this.attributes = map;
    }

    public void setJsonString(String json) {
        this.jsonString = json;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setExtraAttributes(HashMap map) {
        this.extraAttributes = map;
    }

    public void setValiditySeconds(double secs) {
        validitySeconds = secs;
    }

    public void addLocation(HashMap item) {
        locations.add(item);
    }

    public double getAmount() {
        return amount;
    }

    public double getVatPercent() {
        return vatPercent;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList getFlags() {
        return flags;
    }

    public String getId() {
        return id;
    }

    public String getBuyableReason() {
        return buyableReason;
    }

    public ArrayList getIds() {
        return ids;
    }

    public ArrayList getLocations() {
        return locations;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public HashMap getAttributes() {
        return attributes;
    }

    public JSONObject getJsonObject() {

        // Returns the cached object when present; after deserialization it is null, so it is
        // parsed once from jsonString and cached. Malformed text is logged, null is returned and
        // parsing is retried on the next call; a null jsonString also gives null.
        if (jsonObject != null) {
            return jsonObject;
        }
        if (jsonString != null) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.e("Product", "could not make product json object");
            }
        }
        return jsonObject;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getShopId() {
        return shopId;
    }

    public String getNote() {
        return note;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmountNoVat(double amountNoVat) {
        this.amountNoVat = amountNoVat;
    }

    public void setAmountVat(double vat) {
        this.vat = vat;
    }

    public void setVatPercent(double percent) {
        this.vatPercent = percent;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPaymentDisplay(String display) {
        this.paymentDisplay = display;
    }

    public void setId(String id) {
        this.id = id;
    }
}
