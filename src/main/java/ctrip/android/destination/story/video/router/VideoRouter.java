package ctrip.android.destination.story.video.router;

import android.app.Activity;
import android.content.Intent;

import ctrip.android.destination.story.select.GsMediaSelectActivity;
import ctrip.android.destination.story.write.GsTravelShootEnterBlackActivity;

/**
 * Opens the travel-shot video screens: the list of local videos to pick from, and the entry that
 * starts a new post (photo or video).
 */
public class VideoRouter {

    public static void openVideoList(Activity activity) {
        GsMediaSelectActivity.start(activity);
    }

    public static void openVideoEditor(Activity activity) {
        activity.startActivity(new Intent(activity, GsTravelShootEnterBlackActivity.class));
    }
}
