package ctrip.android.destination.core.location;

import ctrip.android.destination.core.location.latlng.LatLng;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * The module's access to the host's location service: the last position found (cached by the
 * host, -180 while there is none) and a new locating run that reports to a CallBack and updates
 * that cache.
 */
public class LocationManager {

    public static final LocationManager instance = new LocationManager();

    /** Value of a cached coordinate while no position has been found. */
    private static final double NO_POSITION = -180.0;
    private static final int TIMEOUT_MS = 15000;

    public static double getCachedLatitude() {
        return CTLocationUtil.getCachedLatitude();
    }

    public static double getCachedLongitude() {
        return CTLocationUtil.getCachedLongitude();
    }

    public static boolean isCacheLocationValid() {
        return CTLocationUtil.getCachedLatitude() != NO_POSITION && CTLocationUtil.getCachedLongitude() != NO_POSITION;
    }

    /**
     * Asks the host for the current position; the callback hears of it (or of the failure) on the
     * main thread. A position found also becomes the cached one.
     */
    public void start(final CallBack callBack) {
        CTLocationManager.getInstance(FoundationContextHolder.getContext()).startLocating("GS_DEST", TIMEOUT_MS, false,
                new CTLocationListener() {
                    @Override
                    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                        CTLocationUtil.setCachedCoordinate(coordinate);
                        callBack.onLocationSuccess(new LatLng(coordinate.latitude, coordinate.longitude));
                    }

                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType failType) {
                        callBack.onLocationFailure(new ErrorMessage(String.valueOf(failType)));
                    }
                }, false);
    }

    public interface CallBack {
        void onLocationSuccess(LatLng location);

        void onLocationFailure(ErrorMessage errorMessage);

        void onLocationGetAddressAndCtripCitySuccess(CTGeoAddress address, CTCtripCity city);

        void onLocationGetAddressAndCtripCityFailure(ErrorMessage error);

        void onLocationGetGSCitySuccess(GSCity city);

        void onLocationGetGSCityFailure(ErrorMessage error);
    }

    /**
     * Why no position (or address, or city) could be had.
     */
    public static class ErrorMessage {
        public final String message;

        public ErrorMessage(String message) {
            this.message = message;
        }
    }
}
