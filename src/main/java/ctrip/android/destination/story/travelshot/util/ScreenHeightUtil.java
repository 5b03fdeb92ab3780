package ctrip.android.destination.story.travelshot.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The part of the screen an activity's window does not cover while no keyboard is up (the
 * navigation bar). The publish page's keyboard check counts the keyboard as up only when more than
 * this is hidden below its window.
 */
public final class ScreenHeightUtil {

    private ScreenHeightUtil() {
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
