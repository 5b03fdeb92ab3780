package ctrip.android.destination.view.h5;

import android.app.Activity;

import ctrip.android.view.h5.CtripH5Manager;

/**
 * Opens the module's H5 pages in the host's H5 container.
 */
public class GSH5Util {

    public static void goByUrl(Activity activity, String url, String title) {
        CtripH5Manager.openUrl(activity, url, title);
    }
}
