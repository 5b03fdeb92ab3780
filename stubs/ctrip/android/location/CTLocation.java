// Stands in for the host's location service: why a position could not be had.
package ctrip.android.location;

public class CTLocation {
    public enum CTLocationFailType {
        /** no position is set (-Dlocation.lat / -Dlocation.lng) */
        NO_POSITION
    }
}
