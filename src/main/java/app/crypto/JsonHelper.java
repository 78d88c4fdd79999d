/*
 * Static helpers that read fields out of org.json product, order, checkout and payment objects,
 * mostly returning "", null, empty collections or parse defaults instead of throwing.
 * Per-payment-method prices are derived from "amount" plus each "amount_surplus" entry and
 * formatted to two decimals; addLocalPricePerType writes them back into the product under
 * "local_pricePerType", and getPricePerType and getPricePerTypeMap build on it. Checkout helpers
 * scan the lines array for url, description and category entries, and the remaining helpers turn
 * JSON strings and arrays into raw Java lists, maps and Account objects.
 */
package app.crypto;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseJsonParser;
import app.model.Account;
import app.model.Checkout;

public abstract class JsonHelper {

    /**
     * Rounds half-up to two places through BigDecimal.valueOf, which starts from the double's
     * shortest decimal string, then prints with a dot whatever the device locale; 2.345 gives
     * "2.35" and 3 gives "3.00".
     */
    public static String formatAmount(double amount)
    {
        Double temp = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
        return String.format(Locale.ENGLISH, "%.2f", temp);

    }

    // Adds the local_pricePerType to the product. Local price is amount + surplus for that payment method
    public static JSONObject addLocalPricePerType(JSONObject prod)
    {
        // The product is expected to carry an "amount_surplus" object, since its keys are iterated
        // below.
        JSONObject surplusAmounts = getAmountSurplus(prod);
        JSONObject localPricePerType = prod.optJSONObject("local_pricePerType");
        try
        {
            // An existing object is reused, so keys are overwritten one by one and keys absent
            // from the surplus object stay as they were; repeated calls with the same input give
            // the same values.
            if (localPricePerType == null)
            {
                localPricePerType = new JSONObject();
                prod.put("local_pricePerType", localPricePerType);
            }

            Iterator<String> it = surplusAmounts.keys();
            while (it.hasNext())
            {
                String key = it.next();
                String value = surplusAmounts.optString(key, "");
                // An unparsable surplus leaves 0.0, so that payment method's price equals the
                // plain amount.
                double surplus = 0.0f;
                try
                {
                    surplus = Double.valueOf(value);

                } catch (Exception ex) {
                    Log.e("JsonHelper", "Could not make surplus from string");
                }

                // Example: amount 10.0 and surplus "0.35" store "10.35" under that method's key.
                String pricePerType = formatAmount(surplus + prod.optDouble("amount"));
                localPricePerType.put(key, pricePerType);
            }
        } catch (JSONException e) {
            Log.e("JsonHelper", "Could not add local_pricePerType to product!", e);
        }

        // Returns the very object held in the product, so changes the caller makes to it also show
        // in prod.
        return localPricePerType;
    }

    /**
     * A null product gives an empty array, but a product without "variant_options" gives null.
     */
    public static JSONArray getVariantOptions(JSONObject prod)
    {
        if(prod != null)
        {
            return prod.optJSONArray("variant_options");
        }
        else
        {
            return new JSONArray();
        }
    }

    public static JSONArray getVariantProducts(JSONObject prod)
    {
        if(prod != null)
        {
            return prod.optJSONArray("variant_products");
        }
        else
        {
            return new JSONArray();
        }
    }
    public static String getAmount(JSONObject product) {
        return product.optString("amount", "");
    }

    /**
     * True only when the lines array has exactly one line and that line has a non-empty "url"
     * object.
     */
    public static boolean hasSingleUrl(Checkout checkout)
    {
        JSONArray array = checkout.getLinesArray();
        boolean result = false;
        if (array != null && array.length() == 1) {
            JSONObject obj = array.optJSONObject(0);
            if (obj != null) {
                JSONObject urlObj = obj.optJSONObject("url");
                result = (urlObj != null && urlObj.length() > 0);
            }
        }
        return result;
    }

    public static String getCurrency(JSONObject product) {
        return product.optString("currency", "");
    }

    /**
     * Rebuilds local_pricePerType through addLocalPricePerType on each call, so it writes into the
     * product; falls back to the raw "amount" string when the method has no entry.
     */
    public static String getPricePerType(JSONObject product, String paymentMethod)
    {
        JSONObject localPricePerType = addLocalPricePerType((product));
        String pricePerType = localPricePerType.optString(paymentMethod);
        if (pricePerType.isEmpty())
            pricePerType = getAmount(product);

        return pricePerType;
    }

    public static String getDescription(JSONObject product) {
        return product.optString("description", "");
    }

    /**
     * Returns an empty map when no URL was found for the language. Otherwise it holds "url" and
     * "description", where the description may be "". A URL found on one line is kept over later
     * lines, and the scan stops at the first line with a non-empty description object once a URL
     * is known.
     */
    public static HashMap getLinkForLanguage(Checkout checkout, String language)
    {
        HashMap result = new HashMap();
        String url = "", desc = "";
        JSONArray array = checkout.getLinesArray();
        if (array != null && array.length() > 0) {

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    JSONObject urls = item.optJSONObject("url");
                    // A later line that has the language replaces the URL, while one that lacks it
                    // keeps the earlier value as the fallback.
                    if (urls != null && urls.length() > 0)
                        url = urls.optString(language, url);
                    JSONObject descriptions = item.optJSONObject("description");
                    // The description comes from the first line with a non-empty description
                    // object reached once a URL is known; if that object lacks the language the
                    // description is "" and the scan still stops.
                    if (!url.isEmpty() && descriptions != null && descriptions.length() > 0) {
                        desc = descriptions.optString(language, "");
                        break;
                    }
                }
            }
        }
        // Example: lines [{url:{en:"u"}}, {description:{en:"d"}}] with "en" yield {url:"u",
        // description:"d"}.
        if (!url.isEmpty())
        {
            result.put("url", url);
            result.put("description", desc);
        }
        return result;
    }

    public static ArrayList getCategories(Checkout checkout, String language)
    {
        ArrayList result = new ArrayList();
        JSONArray array = checkout.getLinesArray();
        try {
            if (array != null && array.length() > 0) {
                String categoryValue = "";
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Iterator<String> it = item.keys();
                    HashMap lineHashMap = new HashMap();
                    // The has("url") test is the same for every key of a line, so lines carrying a
                    // URL contribute nothing at all.
                    while (it.hasNext() && !item.has("url")) {
                        String categoryKey = it.next();
                        // Reset per key so a value from an earlier key is not stored under a key
                        // that is neither description nor category.
                        categoryValue = "";
                        if (categoryKey.equals("description")) {
                            JSONObject descriptions = item.optJSONObject(categoryKey);
                            if (descriptions != null && descriptions.length() > 0)
                                categoryValue = descriptions.optString(language, "");
                        } else if (categoryKey.equals("category")) {
                            categoryValue = item.optString(categoryKey);
                        }

                        // All keys should be filled
                        if (!categoryValue.isEmpty())
                            lineHashMap.put(categoryKey, categoryValue);
                    }
                    // Lines with neither a localized description nor a category add no entry, so
                    // result positions need not match line positions.
                    if (!lineHashMap.isEmpty())
                        result.add(lineHashMap);
                }
            }
        } catch (Exception ex) {Log.e("JsonHelper", "Exception in jsonHelper!", ex);}
        return result;
    }

    /**
     * Returns "" both when "merchant" is missing and when it has no "id".
     */
    public static String getMerchantId(JSONObject merchant) {
        JSONObject obj = merchant.optJSONObject("merchant");
        return (obj!=null) ? obj.optString("id") : "";
    }

    public static String getMerchantLogo(JSONObject merchant) {
        JSONObject obj = merchant.optJSONObject("merchant");
        return (obj!=null) ? obj.optString("logo") : "";
    }

    public static String getName(JSONObject product){
        return product.optString("name", "");
    }

    /**
     * Values are parsed with Double.valueOf, which throws NumberFormatException for a non-numeric
     * entry; the entries written by addLocalPricePerType are numeric strings from formatAmount.
     */
    public static HashMap getPricePerTypeMap(JSONObject product)
    {
        JSONObject localPricePerType = addLocalPricePerType(product);
        HashMap pricePerTypeMap = new HashMap();
        Iterator<String> it = localPricePerType.keys();
        Double localPrice = 0.0;
        while (it.hasNext())
        {
            String key = it.next();
            localPrice = Double.valueOf(localPricePerType.optString(key));
            localPrice.doubleValue();
            pricePerTypeMap.put(key, localPrice);
        }
        return pricePerTypeMap;
    }

    /**
     * Adds each surplus to the parsed totals without rounding; totals "20" and {card:"1.5"} give
     * {card:21.5}, and an unparsable totals string counts as 0.
     */
    public static HashMap calculateSurplusTotals(String totals, JSONObject surplusAmount)
    {
        double dTotals = 0.0;
        try
        {
            dTotals = Double.parseDouble(totals);
        }
        catch (Exception ex)
        {
            Log.e("JsonHelper", "Could not parse pending amount");
        }

        HashMap result = new HashMap();
        // A null surplus object yields an empty map.
        if (surplusAmount == null)
        {
            Log.e("JsonHelper", "No surplus amounts");
            return result;
        }
        Iterator<String> it = surplusAmount.keys();
        while (it.hasNext())
        {
            String key = it.next();
            String value = surplusAmount.optString(key, "");
            double surplus = 0.0f;
            try
            {
                surplus = Double.parseDouble(value);

            } catch (Exception ex) {
                Log.e("JsonHelper", "Could not make surplus from string");
            }

            double surplusTotal = dTotals + surplus;
            result.put(key, surplusTotal);
        }

        return result;
    }

    /**
     * Returns null rather than "" when the method has no surplus, so callers must check for null.
     */
    public static String getSurplusAmountForPaymentMethod(JSONObject paymentInfo, String paymentMethod)
    {
        JSONObject surplusJSON = getAmountSurplus(paymentInfo);
        if (surplusJSON != null && surplusJSON.has(paymentMethod))
            return surplusJSON.optString(paymentMethod);

        Log.e("JsonHelper", "getSurplusAmountForPaymentMethod: Could not find surplus amount for payment method");
        return null;
    }

    public static JSONObject getAmountSurplus(JSONObject paymentInfo) {
        return paymentInfo.optJSONObject("amount_surplus");
    }

    /**
     * Map from payment method to surplus as Double, with unparsable entries stored as 0.0.
     */
    public static HashMap getAmountSurplusMap(JSONObject paymentInfo) {
        JSONObject surplusAmount = getAmountSurplus(paymentInfo);
        HashMap result = new HashMap();
        if (surplusAmount != null) {
            Iterator<String> it = surplusAmount.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = surplusAmount.optString(key, "");
                double surplus = 0.0f;
                try {
                    surplus = Double.parseDouble(value);

                } catch (Exception ex) {
                    Log.e("JsonHelper", "Could not make surplus from string");
                }

                result.put(key, surplus);
            }
        }
        return result;
    }

    public static JSONObject getAmountSurplusVatPercent(JSONObject paymentInfo) {
        return paymentInfo.optJSONObject("amount_surplus_vat_percent");
    }

    /**
     * Like getSurplusAmountForPaymentMethod, returns null when the method has no entry.
     */
    public static String getSurplusVatPercentForPaymentMethod(JSONObject paymentInfo, String paymentMethod)
    {
        JSONObject surplusVat = getAmountSurplusVatPercent(paymentInfo);
        if (surplusVat != null && surplusVat.has(paymentMethod))
            return surplusVat.optString(paymentMethod);

        Log.e("JsonHelper", "getSurplusVATPercentValueForPaymentMethod: Could not find surplus VAT percent value for payment method");
        return null;
    }

    public static long getValidFrom(JSONObject order) {
        return BaseJsonParser.parseDate(order.optString("validfrom"));
    }

    /**
     * validityseconds is scaled to milliseconds and added to validfrom; a missing value makes
     * optDouble return NaN, which casts to 0, so validUntil equals validFrom. The combo override
     * used by getValiditySeconds is not applied here.
     */
    public static long getValidUntil(JSONObject order){
        long validFromDate = getValidFrom(order);
        long validitySeconds = (long)(order.optDouble("validityseconds") * 1000);
        long validUntil = validFromDate + validitySeconds;
        return validUntil;
    }

    /**
     * The first combo element's validityseconds, when non-empty, overrides the order's own value.
     */
    public static long getValiditySeconds(JSONObject order) {
        String validity = order.optString("validityseconds", "");
        JSONArray combo = order.optJSONArray("combo");
        if (combo != null && combo.length() > 0) {
            JSONObject comboObject = combo.optJSONObject(0);
            if (comboObject != null) {
                String comboValidity = comboObject.optString("validityseconds", "");
                if (!comboValidity.isEmpty())
                    validity = comboValidity;
            }
        }
        // -1 is returned when no value is present or it is not a plain integer, for example
        // "3600.5".
        int vs = -1;
        if (!validity.isEmpty()) {
            try {
                vs = Integer.parseInt(validity);
            } catch (Exception e) {
                Log.e("JsonHelper", "Exception parsing validity");
            }
        }
        return vs;
    }

    public static String getAmountVatPercent(JSONObject order) {
        return order.optString("amount_vat_percent", "");
    }

    public static boolean hasCombo(JSONObject order) {
        JSONArray combo = order.optJSONArray("combo");
        return (combo!=null && combo.length() > 0);
    }

    public static ArrayList toStringList(final JSONArray jsonArray) {
        ArrayList result = new ArrayList();
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {
                String tmp = jsonArray.optString(i);
                if (tmp != null)
                    result.add(tmp);
            }
        }

        return result;
    }

    /**
     * Values are stored as strings, so nested objects and arrays become their JSON text; malformed
     * input yields an empty map.
     */
    public static HashMap jsonToMap(String json)
    {
        HashMap result = new HashMap();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext())
            {
                String key = it.next();
                result.put(key, jsonObject.optString(key));
            }
        } catch (Exception ex) {Log.e("JsonHelper", "Exception in jsonHelper!", ex);}
        return result;
    }

    // Converts a json array string to a java ArrayList of its elements as strings
    public static ArrayList jsonToList(String json)
    {
        ArrayList result = new ArrayList();
        if (json != null) {
            try {
                // On a parse or element failure the list keeps only the elements added before it.
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            } catch (Exception ex) {Log.e("JsonHelper", "Exeption in jsonHelper!", ex);}
        }
        else
        {
            Log.e("JsonHelper", "Json is null!");
        }
        return result;
    }

    /**
     * Each element must be a JSON object, since its fields are read without a null check;
     * sortOrder is the element's index in the array.
     */
    public static ArrayList parseCards(JSONArray json)
    {
        ArrayList result = new ArrayList();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                Account account = new Account();

                JSONObject jsonObject = json.optJSONObject(i);
                account.setAccountType(jsonObject.optString("type"));
                account.setAccountNumber(jsonObject.optString("number"));
                // limited records whether "left" exists; when it is missing, optDouble leaves the
                // balance as NaN.
                account.setLimited(jsonObject.has("left"));
                account.setBalance(jsonObject.optDouble("left"));
                account.setCreditLimit(jsonObject.optDouble("limit"));
                // Cards are visible unless "sign" is present and false.
                account.setVisible(jsonObject.optBoolean("sign", true));
                account.setAlias(jsonObject.optString("description"));
                account.setName(jsonObject.optString("pin"));
                // optString never returns null, and Boolean.valueOf is true only for "true" in any
                // case, so a missing or other value sets active to false.
                String active = jsonObject.optString("unfinished");
                if (active != null)
                {
                    try
                    {
                        account.setActive(Boolean.valueOf(active));
                    }
                    catch (Exception ex)
                    {
                        // do nothing
                    }
                }
                account.setSortOrder(i);
                result.add(account);
            }
        }
        return result;
    }

}
