// Stand-in for the Gimbal beacon SDK's sighting (com.gimbal.android.BeaconSighting), which no
// registry serves: one reception of a beacon, with its signal strength (RSSI, dBm) and time.
package com.gimbal.android;

public class BeaconSighting {

    private final Beacon beacon;
    private final int rssi;
    private final long timeInMillis;

    public BeaconSighting(Beacon beacon, int rssi, long timeInMillis) {
        this.beacon = beacon;
        this.rssi = rssi;
        this.timeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public Integer getRSSI() {
        return rssi;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public String toString() {
        return "BeaconSighting[" + beacon + ", rssi=" + rssi + ", time=" + timeInMillis + "]";
    }
}
