/*
 * Immutable event holding one map point; the constructor takes latitude first, then longitude, so
 * callers must not swap the two.
 */
package com.selreno.hyt.wedate.bean.bus;

/**
 * Asks the map to move to this point.
 */
public class MoveCameraToTarget {
    private double latitude;
    private double longitude;

    public MoveCameraToTarget(double latitude, double longitude) {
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
