// Stands in for the host's guard against a second tap: true when the last tap was under half a second ago.
package ctrip.business.util;

import android.os.SystemClock;

public class CheckDoubleClick {
    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // a clock that went back (a new run's clock starts again) holds no earlier tap
        boolean fast = lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
