// Stand-in for the Mapbox SDK, which cannot run on a JVM (its maps draw through a native library).
package com.mapbox.mapboxsdk.geometry;

/**
 * A latitude and longitude in degrees. Two LatLng are equal when both values are equal.
 */
public class LatLng {

    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng otro = (LatLng) o;
        return Double.compare(latitude, otro.latitude) == 0 && Double.compare(longitude, otro.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
