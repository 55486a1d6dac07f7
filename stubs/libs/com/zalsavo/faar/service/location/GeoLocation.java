// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// A position on the earth in degrees.
package com.zalsavo.faar.service.location;

public class GeoLocation {

    private final double latitude;
    private final double longitude;

    public GeoLocation(double latitude, double longitude) {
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
