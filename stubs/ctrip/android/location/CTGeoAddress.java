// Stands in for the host's location service: the address of a position (no reverse geocoding here).
package ctrip.android.location;

public class CTGeoAddress {
}
