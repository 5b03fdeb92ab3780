package ctrip.android.destination.sender.destination.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The story editor's settings (guides shown, poem switches, the last guide banners), kept in one
 * SharedPreferences file of the application.
 */
public class PreferencesHelper {

    private static final String FILE_NAME = "gs_destination_preferences";

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A helper on the application's file; it holds no state of its own, so one per call is fine.
     */
    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The stored text, or null when none is stored.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
