// Stands in for the host's location service: a position (degrees).
package ctrip.android.location;

public class CTCoordinate2D {
    public double latitude;
    public double longitude;

    public CTCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
