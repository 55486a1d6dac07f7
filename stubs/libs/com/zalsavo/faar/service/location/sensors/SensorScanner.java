// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// The source of the current scan: the readings seen now. The list is sorted in place by its
// user, so it must be a mutable list of its own.
package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.sensors.impl.SensorReading;

import java.util.List;

public interface SensorScanner {

    List<SensorReading> getReadings();
}
