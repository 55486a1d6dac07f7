// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// One sensor seen in a scan: its id, its signal strength (RSSI, dBm) and when it was seen (ms).
package com.zalsavo.faar.service.location.sensors.impl;

public class SensorReading {

    public final String id;
    public final int signal;
    public final long timestamp;

    public SensorReading(String id, int signal, long timestamp) {
        this.id = id;
        this.signal = signal;
        this.timestamp = timestamp;
    }
}
