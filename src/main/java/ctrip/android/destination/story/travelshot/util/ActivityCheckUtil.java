package ctrip.android.destination.story.travelshot.util;

import android.app.Activity;

/**
 * Whether a dialog may still be shown over an activity: it must be the named class and neither
 * finishing nor destroyed.
 */
public final class ActivityCheckUtil {

    private ActivityCheckUtil() {
    }

    public static boolean isActivityAlive(Activity activity, String className) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return className == null || className.equals(activity.getClass().getName());
    }
}
