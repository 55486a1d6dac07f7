// Stand-in for the Gimbal beacon SDK's beacon manager (com.gimbal.android.BeaconManager), which
// no registry serves. A manager keeps the listeners added to it; between startListening() and
// stopListening() it receives sightings.
//
// There is no radio here. A run or a test plays the radio's part by calling
//     BeaconManager.deliverSighting(String identifier, String name, int rssi, Beacon.BatteryLevel batteryLevel)
// which builds a Beacon and a BeaconSighting (stamped with the current time) and hands it, on the
// calling thread, to every listener of every manager that is listening, provided Gimbal.start()
// has been called and Gimbal.stop() has not been called since, as the SDK would only report while
// running. It returns how many listeners were called (0 when nothing is listening).
package com.gimbal.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    private static final String TAG = "GimbalBeaconManager";

    /** The managers between startListening() and stopListening(). */
    private static final List<BeaconManager> listening = new CopyOnWriteArrayList<>();

    private final List<BeaconEventListener> listeners = new CopyOnWriteArrayList<>();

    public BeaconManager() {
    }

    public void addListener(BeaconEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BeaconEventListener listener) {
        listeners.remove(listener);
    }

    public void startListening() {
        if (!listening.contains(this)) {
            listening.add(this);
        }
    }

    public void stopListening() {
        listening.remove(this);
    }

    /**
     * Delivers one sighting of the beacon to every listener of every listening manager, as the
     * radio would, while Gimbal is started.
     *
     * @return the number of listeners called
     */
    public static int deliverSighting(String identifier, String name, int rssi, Beacon.BatteryLevel batteryLevel) {
        if (!Gimbal.isStarted()) {
            return 0;
        }
        BeaconSighting sighting = new BeaconSighting(new Beacon(identifier, name, batteryLevel), rssi,
                System.currentTimeMillis());
        if (GimbalDebugger.isBeaconSightingsLoggingEnabled()) {
            Log.d(TAG, "Sighting " + sighting);
        }
        List<BeaconEventListener> targets = new ArrayList<>();
        for (BeaconManager manager : listening) {
            targets.addAll(manager.listeners);
        }
        for (BeaconEventListener listener : targets) {
            listener.onBeaconSighting(sighting);
        }
        return targets.size();
    }
}
