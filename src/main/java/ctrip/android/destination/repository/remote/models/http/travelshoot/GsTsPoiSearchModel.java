/*
 * Serializable holder of a place search's starting values, read and written only through plain
 * getters and setters, with no logic of its own.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * What the place search starts with: the result request code, the photo's position and the user's.
 */
public class GsTsPoiSearchModel implements Serializable {

    /**
     * Stays 0 until set.
     */
    private int requestCode;
    /**
     * Like the other coordinates, this is 0.0 until set, so an unset position looks the same as
     * the point at 0,0.
     */
    private double picLon;
    private double picLat;
    private double lon;
    private double lat;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public double getPicLon() {
        return picLon;
    }

    public void setPicLon(double picLon) {
        this.picLon = picLon;
    }

    public double getPicLat() {
        return picLat;
    }

    public void setPicLat(double picLat) {
        this.picLat = picLat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
