// Stands in for the host's H5 container: no web app; the URL is recorded in OPENED_URLS and opened with a VIEW intent.
package ctrip.android.view.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CtripH5Manager {
    public static final List<String> OPENED_URLS = new ArrayList<>();

    public static void openUrl(Activity activity, String url, String title) {
        OPENED_URLS.add(url);
        Log.i("H5", "open " + url);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("H5", "nothing opens " + url);
        }
    }
}
