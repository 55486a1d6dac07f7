/*
 * Wraps the Gimbal beacon SDK in a process-wide singleton that forwards sightings and
 * listening-state changes to one subscriber. initSDK must run first: it builds the instance from
 * the Application and registers an API key picked by app flavor, and getInstance throws until
 * then. startListener starts the SDK and a new BeaconManager wired to beaconEventListener, and
 * stopListener tears both down. Each sighting reaches the subscriber as the beacon identifier plus
 * a 0-3 battery index. Lifecycle events go out through notifyEvent, so a listener must subscribe
 * before startListener to see them.
 */
package org.valvolor.app.Utils.Integrations.Gimbal;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Gimbal;
import com.gimbal.android.GimbalDebugger;

import org.valvolor.app.AndroidServices.GSBeaconService;
import org.valvolor.app.Utils.AppFlavorController;

public class GimbalIntegration {

    public final static String TAG = "BEACON_SCANNING";

    private final static String CITYGOER_GIMBAL_API_KEY = "<CITYGOER_GIMBAL_API_KEY>";
    private final static String PARTNER_GIMBAL_API_KEY = "<PARTNER_GIMBAL_API_KEY>";

    private Application app;
    private Context appContext;

    /**
     * Set only by initSDK and kept for the process; getInstance reads it.
     */
    private static GimbalIntegration instance;

    public static void initSDK(Application app) {
        // A repeat call keeps the first instance, so its Application argument is ignored.
        if (instance == null) {
            instance = new GimbalIntegration(app);
        }

        // Runs on every call, so each call re-registers the API key.
        instance.init();
    }

    public static GimbalIntegration getInstance() {
        if (instance != null) {
            return instance;
        }

        throw new IllegalStateException("Gimbal integration not initialized from Application");
    }

    /**
     * Only one subscriber at a time; subscribe replaces any earlier one, and while this is null
     * both sightings and lifecycle events are dropped.
     */
    private BeaconSightingListener beaconSightingListener;

    @SuppressWarnings("unused")
    public void subscribe(BeaconSightingListener listener) {
        this.beaconSightingListener = listener;
    }

    @SuppressWarnings("unused")
    public void unsubscribe() {
        this.beaconSightingListener = null;
    }

    // Private constructor

    private GimbalIntegration(Application app) {
        this.app = app;
        this.appContext = this.app.getApplicationContext();
    }

    // Gimbal implementation

    private void init() {
        Log.d(TAG, "GimbalIntegration.init()");

        String apiKey;

        // Every flavor other than CITYGOER gets the partner key.
        if (AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.CITYGOER) {
            apiKey = CITYGOER_GIMBAL_API_KEY;
        } else {
            apiKey = PARTNER_GIMBAL_API_KEY;
        }

        Gimbal.setApiKey(app, apiKey);
    }

    /**
     * Non-null only between startListener and stopListener; each start makes a new one.
     */
    private BeaconManager gimbalBeaconManager;

    public void startListener() {
        notifyEvent(BeaconSightingListener.BeaconSightingListenerEvent.START_LISTENING);

        // On a restart the subscriber sees START_LISTENING, STOP_LISTENING, LISTENING_STOPPED,
        // then LISTENING_STARTED.
        if (Gimbal.isStarted()) {
            stopListener();
        }

        Log.d(TAG, "Creating Gimbal listener...");
        Gimbal.start();
        GimbalDebugger.enableBeaconSightingsLogging();

        gimbalBeaconManager = new BeaconManager();
        gimbalBeaconManager.addListener(this.beaconEventListener);
        gimbalBeaconManager.startListening();

        GSBeaconService.logBeaconStatus(appContext, "After GimbalIntegration.startListener()");

        notifyEvent(BeaconSightingListener.BeaconSightingListenerEvent.LISTENING_STARTED);
    }

    public void stopListener() {
        notifyEvent(BeaconSightingListener.BeaconSightingListenerEvent.STOP_LISTENING);

        Log.d(TAG, "Stopping Gimbal listener.");
        Gimbal.stop();

        // The null check lets stopListener run before any start; the SDK is still told to stop.
        if (gimbalBeaconManager != null) {
            gimbalBeaconManager.removeListener(this.beaconEventListener);
            gimbalBeaconManager.stopListening();
            gimbalBeaconManager = null;
        }

        notifyEvent(BeaconSightingListener.BeaconSightingListenerEvent.LISTENING_STOPPED);
    }

    /**
     * Kept in a field so removeListener gets the same object that addListener registered.
     */
    BeaconEventListener beaconEventListener = new BeaconEventListener() {
        @Override
        public void onBeaconSighting(BeaconSighting beaconSighting) {
            String beaconHolder = beaconSighting.getBeacon().getIdentifier();
            Log.d(TAG, "GimbalIntegration: Spotted beaconHolder => " + beaconHolder);

            // Map the battery level to a 0-3 power index
            Beacon.BatteryLevel battery = beaconSighting.getBeacon().getBatteryLevel();
            // Starts at 0, so LOW and any unmatched level, null included, give 0; for example
            // MEDIUM_HIGH sets 2.
            int beaconPower = 0;
            if (battery == Beacon.BatteryLevel.HIGH) beaconPower = 3;
            if (battery == Beacon.BatteryLevel.MEDIUM_HIGH) beaconPower = 2;
            if (battery == Beacon.BatteryLevel.MEDIUM_LOW) beaconPower = 1;
            if (battery == Beacon.BatteryLevel.LOW) beaconPower = 0;

            // Read at sighting time, so a listener subscribed after start still receives
            // sightings.
            if (beaconSightingListener != null) {
                beaconSightingListener.handleSighting(beaconHolder, beaconPower);
            }
        }
    };

    // Notify the listener of the listening status
    private void notifyEvent(BeaconSightingListener.BeaconSightingListenerEvent event) {
        if (this.beaconSightingListener == null) {
            return;
        }

        switch (event) {
            case START_LISTENING:
                this.beaconSightingListener.onStartListening();
                break;

            case LISTENING_STARTED:
                this.beaconSightingListener.onListeningStarted();
                break;

            case STOP_LISTENING:
                this.beaconSightingListener.onStopListening();
                break;

            case LISTENING_STOPPED:
                this.beaconSightingListener.onListeningStopped();
                break;
        }
    }
}
