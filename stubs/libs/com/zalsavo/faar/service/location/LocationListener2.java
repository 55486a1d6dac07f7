// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// Receives each new location fix.
package com.zalsavo.faar.service.location;

public interface LocationListener2 {

    void updateLocation(GeoLocation location);
}
