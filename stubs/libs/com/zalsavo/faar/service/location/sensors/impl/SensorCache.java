// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// The readings of the last kept scan by sensor id, in the order they were put (after a refresh,
// strongest first), with the listeners told of updates, the time of the last refresh and the
// clock it is read from. Users lock the cache itself while they call the listeners.
package com.zalsavo.faar.service.location.sensors.impl;

import com.gimbal.android.util.Clock;
import com.gimbal.logging.Logger;
import com.gimbal.logging.LoggerFactory;
import com.zalsavo.faar.service.location.ReadingListener;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorCache {

    public static final Logger log = LoggerFactory.getLogger(SensorCache.class.getName());

    /** At most this many readings are kept after a refresh. */
    private static final int MAX_READINGS = 10;

    public final Map<String, SensorReading> readings = new LinkedHashMap<>();
    public final List<ReadingListener> listeners = new CopyOnWriteArrayList<>();
    public final Clock clock;
    public long lastRefreshTime;

    public SensorCache(Clock clock) {
        this.clock = clock;
    }

    /** How many of the readings, sorted with ReadingComparator, the cache keeps. */
    public static int countToKeep(List<SensorReading> readings) {
        return Math.min(readings.size(), MAX_READINGS);
    }

    /** Strongest signal first; of equal signals the most recent first, then by id. */
    public class ReadingComparator implements Comparator<SensorReading> {

        @Override
        public int compare(SensorReading a, SensorReading b) {
            if (a.signal != b.signal) {
                return Integer.compare(b.signal, a.signal);
            }
            if (a.timestamp != b.timestamp) {
                return Long.compare(b.timestamp, a.timestamp);
            }
            return String.valueOf(a.id).compareTo(String.valueOf(b.id));
        }
    }
}
