package ctrip.android.destination.story.travelshot.util;

import android.view.View;

/**
 * Prepares the root view of a bottom sheet: taps on its blank parts are kept by the sheet instead
 * of falling through to the window behind it.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static void setup(View view) {
        if (view == null) {
            return;
        }
        view.setClickable(true);
        view.setFocusable(true);
    }
}
