// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// Told of samples as they come and go, and asked whether a sample is to be reported.
package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.sample.LocationSample;

import java.util.List;

public interface SampleListener {

    void onSampleReceived(LocationSample sample);

    void onSampleLost(LocationSample sample);

    boolean shouldReport(LocationSample sample, List<LocationUpdate> locationUpdatesInCurrentCycle);
}
