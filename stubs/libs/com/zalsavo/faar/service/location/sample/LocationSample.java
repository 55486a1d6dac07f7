// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// The sensor readings taken together for one location sample.
package com.zalsavo.faar.service.location.sample;

import com.zalsavo.faar.service.location.sensors.impl.SensorReading;

import java.util.List;

public class LocationSample {

    private final List<SensorReading> readings;

    public LocationSample(List<SensorReading> readings) {
        this.readings = readings;
    }

    public List<SensorReading> getReadings() {
        return readings;
    }
}
