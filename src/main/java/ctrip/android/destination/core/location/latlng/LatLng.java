/*
 * Immutable latitude and longitude in degrees, fixed at construction; LocationManager.start builds
 * one from the host's coordinate for CallBack.onLocationSuccess.
 */
package ctrip.android.destination.core.location.latlng;

/**
 * A position in degrees.
 */
public class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
