package ctrip.android.destination.view.util;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

/**
 * Flags of the travel-shot screens (guides already shown and the like), kept in their own
 * SharedPreferences file of the application.
 */
public class GsTravelShootPreferencesUtil {

    private static final String FILE_NAME = "gs_travel_shoot_preferences";
    private static final GsTravelShootPreferencesUtil instance = new GsTravelShootPreferencesUtil();

    public static GsTravelShootPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return FoundationContextHolder.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
