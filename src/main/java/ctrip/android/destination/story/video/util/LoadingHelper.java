package ctrip.android.destination.story.video.util;

import android.app.Activity;
import android.app.Dialog;

import java.util.Map;
import java.util.WeakHashMap;

import ctrip.android.destination.story.video.play.ProgressDialogFactory;

/**
 * One loading dialog per activity: show puts it up (once), dismiss takes it down. Call on the UI
 * thread; a null or finishing activity is ignored.
 */
public class LoadingHelper {

    private static final Map<Activity, Dialog> dialogs = new WeakHashMap<>();

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = ProgressDialogFactory.getProgressDialog(activity, "");
            dialog.setCancelable(false);
            dialogs.put(activity, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        Dialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
