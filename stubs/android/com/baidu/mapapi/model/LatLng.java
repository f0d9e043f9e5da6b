// Stand-in for Baidu Map SDK's coordinate class (com.baidu.mapapi.model), which no registry serves.
package com.baidu.mapapi.model;

/** A latitude/longitude pair. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
