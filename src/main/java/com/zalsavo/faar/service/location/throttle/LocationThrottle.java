/*
 * Decides, for each location sample, whether it should be reported, and also keeps a cache of
 * sensor readings current as a side effect. updateLocation tracks the distance between the last
 * two non-null locations. shouldReport then tries several checks in order and stops at the first
 * one that says yes: a random share, the distance together with a signal estimate, a comparison of
 * the fresh sensor scan with the cache, and finally a time window. The cache's readings, listeners
 * and refresh time are read and written directly on the SensorCache instance.
 */
package com.zalsavo.faar.service.location.throttle;

import com.gimbal.android.util.Clock;
import com.gimbal.logging.Logger;
import com.gimbal.logging.LoggerFactory;
import com.zalsavo.faar.service.location.GeoLocation;
import com.zalsavo.faar.service.location.LocationListener2;
import com.zalsavo.faar.service.location.LocationUpdate;
import com.zalsavo.faar.service.location.ReadingListener;
import com.zalsavo.faar.service.location.SampleListener;
import com.zalsavo.faar.service.location.distance.DistanceCalculator;
import com.zalsavo.faar.service.location.sample.LocationSample;
import com.zalsavo.faar.service.location.sensors.SensorScanner;
import com.zalsavo.faar.service.location.sensors.SignalEstimator;
import com.zalsavo.faar.service.location.sensors.impl.SamplingConfig;
import com.zalsavo.faar.service.location.sensors.impl.SensorCache;
import com.zalsavo.faar.service.location.sensors.impl.SensorReading;

import java.util.Collections;
import java.util.List;

public class LocationThrottle implements LocationListener2, SampleListener {

    private static final Logger log = LoggerFactory.getLogger(LocationThrottle.class.getName());

    private final SensorScanner scanner;
    private final SensorCache cache;
    private final SamplingConfig sampling;
    private final DistanceCalculator distanceCalc;
    private final SignalEstimator signalEstimator;
    private final Clock clock;

    /**
     * Set only when the time-window check approves a report, so reports approved by the earlier
     * checks do not restart the window.
     */
    private long lastReportTime;
    private GeoLocation lastLocation;
    /**
     * Starts at the largest float, so until two non-null locations have been seen the "moved more
     * than 20" test passes and only the signal estimate decides.
     */
    private float lastDistance = Float.MAX_VALUE;

    public LocationThrottle(final SensorScanner scanner, final SensorCache cache, final SamplingConfig sampling,
                            final DistanceCalculator distanceCalc, final SignalEstimator signalEstimator,
                            final Clock clock) {
        this.scanner = scanner;
        this.cache = cache;
        this.sampling = sampling;
        this.distanceCalc = distanceCalc;
        this.signalEstimator = signalEstimator;

        this.clock = clock;
    }

    @Override
    public final void onSampleReceived(LocationSample sample) {
    }

    @Override
    public final void onSampleLost(LocationSample sample) {
    }

    @Override
    public final void updateLocation(GeoLocation location) {
        // Null locations are ignored and change nothing. The first non-null location is only
        // stored, and each later one stores its distance from the one before it.
        if (location != null) {
            if (lastLocation != null) {
                lastDistance = distanceCalc.distanceBetween(lastLocation, location);
            }
            lastLocation = location;
        }
    }

    @Override
    public final boolean shouldReport(LocationSample sample, List<LocationUpdate> locationUpdatesInCurrentCycle) {

        // report a random share of all samples
        if (Math.random() <= sampling.sampleRate) {
            return true;
        }

        // moved more than 20 units with a weak signal estimate
        if (lastDistance > 20.0 && signalEstimator.estimate(sample) < 30) {
            return true;
        }

        // compare the current scan with the cached readings; readings that changed or were
        // seen within the last 15 minutes notify the listeners, otherwise the cache is rebuilt
        List<SensorReading> readings = scanner.getReadings();
        // Counts scanned readings that are already cached and either have a new signal value or a
        // cached timestamp inside the recent window. Scanned readings with no cached entry never
        // count.
        int activeCount = 0;
        // With an empty cache the count stays zero, so control falls through to the rebuild below
        // and the sample is reported.
        if (!cache.readings.isEmpty()) {
            long now = cache.clock.now();
            long recentThreshold = now - 900000L;
            for (SensorReading reading : readings) {
                SensorReading cached = cache.readings.get(reading.id);
                if (cached != null) {
                    if (reading.signal != cached.signal) {
                        activeCount++;
                        // Replacing the cached entry means the next scan is compared against this
                        // signal, not the older one.
                        cache.readings.put(reading.id, reading);
                        continue;
                    }
                    if (cached.timestamp >= recentThreshold) {
                        activeCount++;
                    }
                }
            }
            if (activeCount > 0) {
                // Listeners are notified while holding the cache's monitor. A listener that throws
                // is logged, and the remaining listeners are still called.
                synchronized (cache) {
                    for (ReadingListener listener : cache.listeners) {
                        try {
                            listener.onReadingsUpdated();
                        } catch (Exception e) {
                            SensorCache.log.error("Listener failed {}", listener, e);
                        }
                    }
                }
            }
        }
        if (activeCount == 0) {
            // Stamping the refresh time here also pushes back the time window below, because that
            // window starts at the later of the last report and this refresh.
            cache.lastRefreshTime = cache.clock.now();
            cache.readings.clear();
            // Sorts the scanned list in place. countToKeep then decides how many readings from its
            // front are stored in the cache.
            Collections.sort(readings, cache.new ReadingComparator());
            int count = SensorCache.countToKeep(readings);
            for (int index = 0; index < count; index++) {
                SensorReading reading = readings.get(index);
                cache.readings.put(reading.id, reading);
            }
            return true;
        }

        // report, and refresh the report time, once more than 8 minutes passed since the last report or cache refresh
        long lastPossibleTimeForReport = Math.max(lastReportTime, cache.lastRefreshTime);
        if (clock.now() - lastPossibleTimeForReport > 480000L) {
            lastReportTime = clock.now();
            return true;
        }
        return false;
    }
}
