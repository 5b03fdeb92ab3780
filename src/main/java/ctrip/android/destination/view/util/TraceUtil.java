/*
 * Every public method funnels into log(), tagged "action" (write), "trace" (TraceLog, logTrace) or
 * "dev" (logDevTrace). The current page code is read at the moment of each call.
 */
package ctrip.android.destination.view.util;

import android.util.Log;

import java.util.Map;

/**
 * The module's user-behaviour trace: each event is written to the log with the page it happened
 * on (the page code last set by changePageCode).
 */
public class TraceUtil {

    private static final String TAG = "GSTrace";
    /**
     * Volatile, so a page code set on one thread is seen by events logged on another.
     */
    private static volatile String pageCode = "";

    public static void changePageCode(String code) {
        // Null is stored as "", so the log reads "page=" rather than "page=null".
        pageCode = code == null ? "" : code;
        Log.i(TAG, "page " + pageCode);
    }

    public static void write(String key) {
        log("action", key, null);
    }

    public static void write(String key, Map<String, ?> params) {
        log("action", key, params);
    }

    public static void TraceLog(String key, Map<String, ?> params) {
        log("trace", key, params);
    }

    public static void logTrace(String key) {
        log("trace", key, null);
    }

    public static void logTrace(String key, Map<String, ?> params) {
        log("trace", key, params);
    }

    public static void logDevTrace(String key) {
        log("dev", key, null);
    }

    public static void logDevTrace(String key, Map<String, ?> params) {
        log("dev", key, params);
    }

    private static void log(String kind, String key, Map<String, ?> params) {
        // For example, with page "p1", log("action", "k", null) writes "action k page=p1". A map
        // is appended using its toString.
        Log.i(TAG, kind + " " + key + " page=" + pageCode + (params == null ? "" : " " + params));
    }
}
