/*
 * Reads the density and pixel sizes from the context's current display metrics.
 */
package ctrip.android.destination.story.video.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px conversion and the screen size in px.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5 = 28
        // px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
