// Stands in for the host's key-value store: values by domain and key in the app's preferences, each with an
// optional lifetime in seconds (-1: kept for ever).
package ctrip.android.basebusiness.db;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

public class CTStorage {
    private static final CTStorage INSTANCE = new CTStorage();

    public static CTStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences domain(String domain) {
        return FoundationContextHolder.getContext().getSharedPreferences("CTStorage_" + domain, Context.MODE_PRIVATE);
    }

    public boolean set(String domain, String key, String value, long lifetimeSeconds) {
        long expires = lifetimeSeconds < 0 ? -1L : System.currentTimeMillis() + lifetimeSeconds * 1000L;
        return domain(domain).edit().putString(key, value).putLong(key + "@expires", expires).commit();
    }

    public String get(String domain, String key, String defaultValue) {
        SharedPreferences preferences = domain(domain);
        long expires = preferences.getLong(key + "@expires", -1L);
        if (!preferences.contains(key) || (expires >= 0 && System.currentTimeMillis() > expires)) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }
}
