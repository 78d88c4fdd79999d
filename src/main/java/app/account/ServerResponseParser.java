/*
 * Turns the "server" object of a response into a BillingInfo by copying three scalar fields, two
 * string lists and a list of country Options. When "server" is absent the result is a BillingInfo
 * with nothing set.
 */
package app.account;

import app.model.BillingInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json parser for the "server" part of a response
 */
public class ServerResponseParser
        extends BaseJsonParser<JSONObject, BillingInfo> {

    @Override
    public BillingInfo parseBody(JSONObject result) {
        BillingInfo response = new BillingInfo();

        JSONObject server = result.optJSONObject("server");
        if (server != null) {
            // Missing keys give 0 for the int and an empty string for the strings, not null.
            response.setMaxAttempts(server.optInt("version"));
            response.setToken(server.optString("verify_url"));
            response.setReference(server.optString("app_url"));

            JSONArray jsonTimezone = server.optJSONArray("timezone");
            // An absent array is treated as empty, so the list is still set, just with no entries.
            if (jsonTimezone == null) {
                jsonTimezone = new JSONArray();
            }
            ArrayList<String> timezone = new ArrayList<>(jsonTimezone.length());
            for (int i = 0; i < jsonTimezone.length(); i++) {
                // One string is added per array entry, so the list size always matches the array
                // length.
                timezone.add(jsonTimezone.optString(i, ""));
            }
            response.setOptions(timezone);

            JSONArray jsonLanguage = server.optJSONArray("language");
            if (jsonLanguage == null) {
                jsonLanguage = new JSONArray();
            }
            ArrayList<String> language = new ArrayList<>(jsonLanguage.length());
            for (int i = 0; i < jsonLanguage.length(); i++) {
                language.add(jsonLanguage.optString(i, ""));
            }
            response.setItems(language);

            JSONArray jsonCountry = server.optJSONArray("country");
            if (jsonCountry == null) {
                jsonCountry = new JSONArray();
            }
            ArrayList<BillingInfo.Option> country = new ArrayList<>(jsonCountry.length());
            // Each country object maps to one Option. For example {"name":"A","iso":"B"} gives
            // name "A", note "B" and empty strings for the other four fields.
            for (int i = 0; i < jsonCountry.length(); i++) {
                BillingInfo.Option option = new BillingInfo.Option();
                JSONObject jsonOption = jsonCountry.optJSONObject(i);
                option.setName(jsonOption.optString("name"));
                option.setFallbackName(jsonOption.optString("name2"));
                option.setCode(jsonOption.optString("locale"));
                option.setValue(jsonOption.optString("telephone"));
                option.setNote(jsonOption.optString("iso"));
                option.setUrl(jsonOption.optString("timezone"));
                country.add(option);
            }
            response.setFilters(country);
        }

        return response;
    }
}
