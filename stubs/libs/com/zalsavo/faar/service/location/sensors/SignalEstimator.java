// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// Estimates a sample's signal quality from 0 (none) to 100 from its strongest reading: -100 dBm
// or weaker gives 0, -50 dBm or stronger 100, linear between. A sample with no readings gives 0.
package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.sample.LocationSample;
import com.zalsavo.faar.service.location.sensors.impl.SensorReading;

public class SignalEstimator {

    public int estimate(LocationSample sample) {
        if (sample == null || sample.getReadings() == null || sample.getReadings().isEmpty()) {
            return 0;
        }
        int strongest = Integer.MIN_VALUE;
        for (SensorReading reading : sample.getReadings()) {
            strongest = Math.max(strongest, reading.signal);
        }
        return Math.max(0, Math.min(100, 2 * (strongest + 100)));
    }
}
