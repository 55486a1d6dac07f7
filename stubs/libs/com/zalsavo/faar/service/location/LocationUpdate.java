// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// One location fix reported in a cycle, with the time it was taken (ms).
package com.zalsavo.faar.service.location;

public class LocationUpdate {

    private final GeoLocation location;
    private final long timestamp;

    public LocationUpdate(GeoLocation location, long timestamp) {
        this.location = location;
        this.timestamp = timestamp;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
