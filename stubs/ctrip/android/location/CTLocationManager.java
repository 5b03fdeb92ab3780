// Stands in for the host's location service: no device; the position is the setting -Dlocation.lat / -Dlocation.lng,
// given to the listener on the main thread (a failure when it is not set), unless cancelled first.
package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CTLocationManager {
    private static CTLocationManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CTLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new CTLocationManager();
        }
        return instance;
    }

    public Object startLocating(String bizKey, int timeoutMs, boolean needAddress, CTLocationListener listener, boolean needCity) {
        return startLocating(timeoutMs, needAddress, listener, needCity);
    }

    public Object startLocating(int timeoutMs, boolean needAddress, final CTLocationListener listener, boolean needCity) {
        final String latitude = System.getProperty("location.lat");
        final String longitude = System.getProperty("location.lng");
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (latitude == null || longitude == null) {
                    listener.onLocationFail(CTLocation.CTLocationFailType.NO_POSITION);
                } else {
                    listener.onCoordinateSuccess(new CTCoordinate2D(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                }
            }
        };
        handler.post(answer);
        return answer;
    }

    public void cancelLocating(Object token) {
        if (token instanceof Runnable) {
            handler.removeCallbacks((Runnable) token);
        }
    }
}
