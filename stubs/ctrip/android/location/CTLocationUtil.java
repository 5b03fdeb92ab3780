// Stands in for the host's location service: the last position found (-180 while there is none).
package ctrip.android.location;

public class CTLocationUtil {
    private static double cachedLatitude = -180.0;
    private static double cachedLongitude = -180.0;

    public static synchronized double getCachedLatitude() {
        return cachedLatitude;
    }

    public static synchronized double getCachedLongitude() {
        return cachedLongitude;
    }

    public static synchronized void setCachedCoordinate(CTCoordinate2D coordinate) {
        cachedLatitude = coordinate.latitude;
        cachedLongitude = coordinate.longitude;
    }

    /** whether a device's mock provider is taken: there is no device provider here, the set position is used */
    public static void setSysMockEnable(boolean enable) {
    }
}
