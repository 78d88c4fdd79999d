/*
 * Describes one selectable payment action, either a shop action or a URL, with a label, an item
 * list and optional JSON from which string values are read with a fallback. Unlike most models
 * here it is not Serializable.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentOption {
    public enum ActionType {
        SHOP,
        URL
    }

    private ActionType type;
    private String url;
    private String defaultValue;
    private String label;
    private JSONObject json;
    private ArrayList items = new ArrayList();

    public ArrayList getItems() {
        return items;
    }

    /**
     * Falls back to defaultValue both when no JSON is set and when the key is missing; for example
     * JSON without "price" and a default of "0" gives "0".
     */
    public String getStringOrDefault(String key) {
        if (json == null) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public String getUrl() {
        return url;
    }

    public ActionType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
