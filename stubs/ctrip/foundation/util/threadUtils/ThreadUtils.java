// Stands in for the host's thread helpers: the main thread's handler.
package ctrip.foundation.util.threadUtils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }
}
