package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Preferences of the logged-in user: one private preferences file per user id (PIN lock timeout
 * and time stamp, transaction stamp keys). Until init or setUser has run, reads give the defaults
 * and writes are dropped.
 */
public class Preferences {
    private String userId = "";
    private SharedPreferences prefs = null;

    public synchronized void setUser(String id, Context context) {
        userId = id != null ? id : "";
        prefs = null;
        init(context);
    }

    public synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("UserPrefs_" + userId, Context.MODE_PRIVATE);
        }
    }

    public synchronized boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }

    public synchronized int getInt(String key, int defaultValue) {
        return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    public synchronized long getLong(String key, long defaultValue) {
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    /**
     * Returns a copy, so the caller may change it and store it back with putStringSet.
     */
    public synchronized Set<String> getStringSet(String key) {
        return new HashSet<>(prefs != null ? prefs.getStringSet(key, new HashSet<>()) : new HashSet<>());
    }

    public synchronized void putInt(String key, int value) {
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public synchronized void putLong(String key, long value) {
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    public synchronized void putStringSet(String key, Set<String> value) {
        if (prefs != null) prefs.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public synchronized void remove(String key) {
        if (prefs != null) prefs.edit().remove(key).apply();
    }
}
