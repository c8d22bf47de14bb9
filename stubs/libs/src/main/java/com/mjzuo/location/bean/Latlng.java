// Stand-in for com.mjzuo.location's Latlng bean.
// Written for this project from the app's calls (GApplication.kt reads latLng.latitude and
// latLng.longitude); not the original library's code.
package com.mjzuo.location.bean;

/** A position in degrees (WGS84, as android.location.Location reports it). */
public class Latlng {
    private final double latitude;
    private final double longitude;

    public Latlng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Latlng{" + latitude + ", " + longitude + "}";
    }
}
