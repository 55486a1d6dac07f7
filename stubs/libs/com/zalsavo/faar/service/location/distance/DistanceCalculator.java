// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// The great-circle distance in metres between two locations (haversine formula, mean earth
// radius 6,371,008.8 m).
package com.zalsavo.faar.service.location.distance;

import com.zalsavo.faar.service.location.GeoLocation;

public class DistanceCalculator {

    private static final double EARTH_RADIUS_METERS = 6371008.8;

    public float distanceBetween(GeoLocation from, GeoLocation to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (EARTH_RADIUS_METERS * c);
    }
}
