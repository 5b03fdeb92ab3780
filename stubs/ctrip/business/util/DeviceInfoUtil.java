// Stands in for the host's device information: dp to pixels, the device's Android id.
package ctrip.business.util;

import android.content.res.Resources;
import android.provider.Settings;

import ctrip.foundation.FoundationContextHolder;

public class DeviceInfoUtil {
    public static int getPixelFromDip(float dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(FoundationContextHolder.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
