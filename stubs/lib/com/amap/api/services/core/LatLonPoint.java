// Stand-in for AMap search SDK's LatLonPoint (com.amap.api.services is not served here): a point in degrees.
package com.amap.api.services.core;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Distance in metres, as the served map SDK reckons it for the app's own distances. */
    double distanceTo(LatLonPoint other) {
        return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(other.latitude, other.longitude));
    }
}
