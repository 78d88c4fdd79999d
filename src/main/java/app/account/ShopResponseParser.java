/*
 * Builds a Checkout from a shop configuration response by reading several independent top-level
 * sections: shop details, merchant settings, two URL blocks, plain URL strings and a list of
 * external shops. Each section is optional and is skipped when its key is missing, which leaves
 * the matching Checkout fields unset. The two URL blocks both write the lines field, so their
 * order decides which list survives.
 */
package app.account;

import app.model.Checkout;
import app.model.PaymentDetails;
import app.model.PaymentOption;
import app.model.PaymentSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json parser for shop and merchant configuration responses
 *
 */
public class ShopResponseParser
        extends BaseJsonParser<JSONObject, Checkout> {

    @Override
    public Checkout parseBody(JSONObject result) {
        Checkout response = new Checkout();

        // Passes null to parseDate when there is no timestamp, rather than an empty string.
        response.setTimestamp(parseDate(result.optString("timestamp", null)));

        JSONObject shop = result.optJSONObject("shop");
        if (shop != null) {
            PaymentDetails details = new PaymentDetails();
            details.setProvider(shop.optString("name"));
            details.setClientKey(shop.optString("id"));
            details.setAmount(shop.optDouble("latitude"));
            details.setFee(shop.optDouble("longitude"));
            details.setReference(shop.optString("key"));
            details.setStatus(shop.optString("service_type"));
            details.setToken(shop.optString("logo_small"));
            details.setRedirectUrl(shop.optString("logo_large"));

            ArrayList<String> flags = new ArrayList<>();
            JSONArray jsonFlags = shop.optJSONArray("flags");
            for (int i = 0; jsonFlags != null && i < jsonFlags.length(); i++) {
                String flag = jsonFlags.optString(i, "");
                // Only flags with this prefix are kept, with the prefix removed:
                // "consumer_externalid_abc" becomes "abc" and "other" is dropped. replace removes
                // every occurrence, not just the leading one.
                if (flag.startsWith("consumer_externalid_")) {
                    flag = flag.replace("consumer_externalid_", "");
                    flags.add(flag);
                }
            }

            JSONArray feedbackJson = shop.optJSONArray("feedback_category");
            // The raw array is kept as a JSON string, and only when it has at least one entry.
            if (feedbackJson != null && feedbackJson.length() > 0) {
                response.setLinesJson(feedbackJson.toString());
            }

            details.setItems(flags);
            response.setDetails(details);
        }

        JSONObject merchant = result.optJSONObject("merchant");
        if (merchant != null) {
            PaymentSettings settings = new PaymentSettings();
            settings.setMerchantId(merchant.optString("id"));
            settings.setCurrency(merchant.optString("name"));
            settings.setLocale(merchant.optString("businessid"));
            settings.setDefaultErrorUrl(merchant.optString("loginshop_password"));
            settings.setDefaultSuccessUrl(merchant.optString("loginshop_id"));

            // Each optional pair is set only when its id key exists. The password value has no
            // check of its own and is empty if absent.
            if (merchant.has("registrationshop_id")) {
                settings.setRedirectErrorUrl(merchant.optString("registrationshop_password"));
                settings.setRedirectSuccessUrl(merchant.optString("registrationshop_id"));
            }

            if (merchant.has("lostpasswordshop_id")) {
                settings.setErrorUrl(merchant.optString("lostpasswordshop_password"));
                settings.setSuccessUrl(merchant.optString("lostpasswordshop_id"));
            }

            String type = merchant.optString("account_type");
            // A missing key yields an empty string here, so split gives a one-element array
            // holding "". The value "a b" gives ["a","b"].
            if (type != null) {
                settings.setAllowedMethods(type.split(" "));
            }

            type = merchant.optString("virtual_account_type");
            if (type != null) {
                settings.setExcludedMethods(type.split(" "));
            }

            JSONObject extras = merchant.optJSONObject("timetables_url");
            if (extras != null) {
                response.setExtras(extras);
            }

            String orderId = merchant.optString("epassi_apikey");
            // As with the method lists, a missing key stores an empty order id instead of leaving
            // it unset.
            if (orderId != null) {
                response.setOrderId(orderId);
            }

            response.setSettings(settings);
        }

        JSONObject mapUrl = result.optJSONObject("map_url");
        if (mapUrl != null) {
            String url = mapUrl.optString("url", "");
            ArrayList<String> links = new ArrayList<>();

            // The description is set even when the block has no url, in which case it is empty.
            response.setDescription(url);
            JSONArray array = mapUrl.optJSONArray("language");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String language = array.optString(i, "");
                    if (!language.isEmpty()) {
                        links.add(language);
                    }
                }
                // Empty language strings are dropped before the list is stored.
                response.setLines(links);
            }
        }

        JSONObject digiUrl = result.optJSONObject("digitransit_url");
        if (digiUrl != null) {
            String url = digiUrl.optString("url", "");
            ArrayList<String> links = new ArrayList<>();

            response.setReturnUrl(url);
            JSONArray array = digiUrl.optJSONArray("language");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String language = array.optString(i, "");
                    if (!language.isEmpty()) {
                        links.add(language);
                    }
                }
                // Overwrites any lines stored from map_url, so when both blocks carry a language
                // array only this one remains.
                response.setLines(links);
            }
        }

        // Always set, to an empty string when the key is missing.
        response.setTitle(result.optString("serviceinfo_url", ""));
        response.setSubtitle(result.optString("perille_url", ""));

        JSONArray shopsJson = result.optJSONArray("external_shops");
        if (shopsJson != null) {
            for (int i = 0; i < shopsJson.length(); i++) {
                JSONObject shopJson = shopsJson.optJSONObject(i);
                // Entries that are not objects are skipped silently.
                if (shopJson != null) {
                    PaymentOption option = new PaymentOption();
                    option.setDefaultValue(shopJson.optString("name", ""));
                    option.setJson(shopJson.optJSONObject("name_localized"));

                    String type = shopJson.optString("type");
                    // A missing type reads as "" and falls into the skip branch below, as does any
                    // value other than "shop" or "url".
                    if (type.equals("shop")) {
                        option.setType(PaymentOption.ActionType.SHOP);
                        option.setUrl(shopJson.optString("shop"));
                    } else if (type.equals("url")) {
                        option.setType(PaymentOption.ActionType.URL);
                        option.setLabel(shopJson.optString("url", ""));

                        JSONArray targets = shopJson.optJSONArray("allow_external_targets");
                        if (targets != null) {
                            // Entries are appended to the option's own item list, and empty
                            // strings are left out.
                            for (int j = 0; j < targets.length(); j++) {
                                String target = targets.optString(j);
                                if (!target.isEmpty()) {
                                    option.getItems().add(target);
                                }
                            }
                        }
                    } else {
                        // unknown types are skipped
                        continue;
                    }

                    // Reached only for the shop and url types, so each kept option has a type set.
                    response.getOptions().add(option);
                }
            }
        }

        return response;
    }
}
