// Stands in for the host's user-behaviour trace: each action code is written to the log.
package ctrip.business.ubt;

import android.util.Log;

public class CtripActionLogUtil {
    public static void logCode(String code) {
        Log.i("UBT", code);
    }
}
