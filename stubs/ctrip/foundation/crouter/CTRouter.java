// Stands in for the host's router: a URL (web page or in-app path) is recorded in CtripH5Manager.OPENED_URLS and
// opened with a VIEW intent; no web app or in-app page is behind it.
package ctrip.foundation.crouter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ctrip.android.view.h5.CtripH5Manager;

public class CTRouter {
    public static boolean openUri(Context context, String url, String bizType) {
        CtripH5Manager.OPENED_URLS.add(url);
        Log.i("H5", "route " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("H5", "nothing opens " + url);
            return false;
        }
    }
}
