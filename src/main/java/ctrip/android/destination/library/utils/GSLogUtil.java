package ctrip.android.destination.library.utils;

import android.util.Log;

/**
 * Debug log of the module.
 */
public class GSLogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
