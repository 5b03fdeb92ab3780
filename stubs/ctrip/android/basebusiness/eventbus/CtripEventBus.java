// Stands in for the host's event bus: events go to the subscribers of greenrobot's default EventBus.
package ctrip.android.basebusiness.eventbus;

import org.greenrobot.eventbus.EventBus;

public class CtripEventBus {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
