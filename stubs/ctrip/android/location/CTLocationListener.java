// Stands in for the host's location service: told the position found or why there is none.
package ctrip.android.location;

public abstract class CTLocationListener {
    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType) {
    }
}
