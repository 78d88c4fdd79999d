package config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The app's feature switches and list settings, fixed at build time.
 */
public class FeatureFlags {

    private static FeatureFlags instance;

    private final HashMap values = new HashMap();

    private FeatureFlags() {
        values.put("APP_LANGUAGES", new ArrayList(Arrays.asList("en", "fi", "sv")));
        values.put("SERVICE_INFO_TABS", new ArrayList(Arrays.asList(0, 1, 2)));
        values.put("SHOW_SERVICE_INFO", true);
        values.put("SHOW_SHOP_BUTTON", true);
        values.put("SHOW_MILAFEN_LOGO_IN_SETTINGS", true);
        values.put("SHOW_TIMETABLES", true);
        values.put("SHOW_ALERT_NOTIFICATIONS_TOGGLE", true);
        values.put("VIRTUAL_EMAIL", true);
        values.put("SHOW_MAP_VIEW", true);
        values.put("SHOW_PERILLE", true);
        values.put("SHOW_EXTERNAL_SHOPS", true);
        values.put("PARK_AND_RIDE_ENABLED", true);
        values.put("TRAVELCARD_NFC_READING", true);
        values.put("SHOW_CHANGERS", true);
    }

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    /**
     * A switch that is not listed is off.
     */
    public boolean isEnabled(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public boolean getBoolean(String key) {
        return isEnabled(key);
    }

    public ArrayList getList(String key) {
        Object value = values.get(key);
        return value instanceof ArrayList ? (ArrayList) value : new ArrayList();
    }

    public ArrayList getValue(String key) {
        return getList(key);
    }
}
