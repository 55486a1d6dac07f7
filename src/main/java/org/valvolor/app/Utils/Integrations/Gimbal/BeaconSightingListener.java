/*
 * Callbacks for beacon sightings and the listening lifecycle; GimbalIntegration fills
 * handleSighting's int with a 0-3 battery index.
 */
package org.valvolor.app.Utils.Integrations.Gimbal;

public interface BeaconSightingListener {

    enum BeaconSightingListenerEvent {
        START_LISTENING, LISTENING_STARTED, STOP_LISTENING, LISTENING_STOPPED
    }

    void handleSighting(String beaconIdentifier, int rssi);

    void onStartListening();

    void onListeningStarted();

    void onStopListening();

    void onListeningStopped();

}
