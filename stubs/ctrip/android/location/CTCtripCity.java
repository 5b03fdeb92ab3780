// Stands in for the host's location service: the app's city of a position (no city lookup here).
package ctrip.android.location;

public class CTCtripCity {
}
