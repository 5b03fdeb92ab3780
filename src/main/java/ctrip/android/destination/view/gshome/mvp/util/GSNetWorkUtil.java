/*
 * Reports whether the active network is connected. It answers false when the app context, the
 * connectivity service or an active network is missing.
 */
package ctrip.android.destination.view.gshome.mvp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.foundation.FoundationContextHolder;

/**
 * Asks the system whether a network connection is up.
 */
public class GSNetWorkUtil {

    public static boolean isNetWorkConnected() {
        Context context = FoundationContextHolder.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as not connected.
        return info != null && info.isConnected();
    }
}
