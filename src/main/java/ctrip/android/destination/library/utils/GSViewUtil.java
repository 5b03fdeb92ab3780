package ctrip.android.destination.library.utils;

import android.os.SystemClock;

/**
 * Guards against taps that come too quickly one after the other.
 */
public class GSViewUtil {

    private static long lastClickTime;

    /**
     * True when the previous call came less than intervalMillis ago; the call is remembered
     * either way.
     */
    public static boolean isDoubleClicked(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        boolean doubled = lastClickTime != 0 && now - lastClickTime < intervalMillis;
        lastClickTime = now;
        return doubled;
    }
}
