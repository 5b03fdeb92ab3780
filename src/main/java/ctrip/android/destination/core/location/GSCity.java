package ctrip.android.destination.core.location;

/**
 * The module's city of a position, handed to LocationManager.CallBack.onLocationGetGSCitySuccess.
 * The host's location service here looks up no city, so none is made.
 */
public class GSCity {
}
