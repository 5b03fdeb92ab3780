// Stands in for the host's stack of open screens: each registered Activity with the page id it carries.
package ctrip.android.basebusiness.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();
    private static final List<String> ids = new ArrayList<>();

    public static synchronized void setActivityID(Activity activity, String id) {
        int index = activities.indexOf(activity);
        if (index >= 0) {
            ids.set(index, id);
        } else {
            activities.add(activity);
            ids.add(id);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        int index = activities.indexOf(activity);
        if (index >= 0) {
            activities.remove(index);
            ids.remove(index);
        }
    }
}
