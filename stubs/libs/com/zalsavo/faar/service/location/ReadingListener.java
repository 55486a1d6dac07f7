// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// Told when cached sensor readings have changed or are still current.
package com.zalsavo.faar.service.location;

public interface ReadingListener {

    void onReadingsUpdated();
}
