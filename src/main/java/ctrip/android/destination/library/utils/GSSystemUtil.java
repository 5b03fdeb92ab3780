package ctrip.android.destination.library.utils;

import android.content.res.Resources;

/**
 * Screen size and unit conversion, from the system's display metrics.
 */
public class GSSystemUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getPxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
