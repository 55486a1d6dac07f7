// Stand-in for the Gimbal beacon SDK's debugger (com.gimbal.android.GimbalDebugger), which no
// registry serves. Once enabled, every sighting delivered by BeaconManager.deliverSighting is
// written to the log.
package com.gimbal.android;

public final class GimbalDebugger {

    private static volatile boolean beaconSightingsLogging;

    private GimbalDebugger() {
    }

    public static void enableBeaconSightingsLogging() {
        beaconSightingsLogging = true;
    }

    static boolean isBeaconSightingsLoggingEnabled() {
        return beaconSightingsLogging;
    }
}
