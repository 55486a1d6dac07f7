/*
 * Gets a location fix on behalf of proximity events. Each start command with an intent queues its
 * event id and, when a location permission is granted, tries to register this service for location
 * updates. Listening ends on an accurate enough fix, after MAX_UPDATES fixes, after a timeout, on
 * any provider status other than AVAILABLE, or on an exception. Each of these calls sendUpdates,
 * which takes the queued ids as one batch, removes the listener and looks up a GSProximityEvent
 * per id, sending each non-null result. The service stops itself once every lookup has called back
 * and nothing new is queued.
 */
package org.valvolor.app.AndroidServices;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.app.Models.GSProximityEvent;

public class ProximityEventService extends Service implements LocationListener {
    public static final String LOCATION_SERVICE = "LOCATION_SERVICE";
    public static final String PROXIMITY_EVENT_ID_EXTRA = "PROXIMITY_EVENT_ID_EXTRA";

    private static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // In Meters
    private static final int MIN_TIME_BW_UPDATES = 5; // In Milliseconds
    private static final int MAX_UPDATES = 10;
    /**
     * Timeout in milliseconds: 15000 gives 15 seconds of listening before the posted task calls
     * sendUpdates.
     */
    private static final int MAX_UPDATE_LISTENER_TIME = 15000;
    /**
     * Compared with Location.getAccuracy, a radius in meters. A first fix reporting 12 m ends
     * listening at once, while 40 m fixes keep it running until the tenth update.
     */
    private static final float TARGET_ACCURACY = 15; // In Meters
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    private double latitude;
    private double longitude;
    /**
     * Ids waiting for the next sendUpdates; an intent without the extra queues -1 like any other
     * id.
     */
    private List<Integer> proximityEventList;

    private LocationManager locationManager;
    private int updatesReceived;
    /**
     * Lookups issued but not yet called back, summed over all batches; the service stops only when
     * this falls back to zero.
     */
    private int proximityEventsPending;

    public ProximityEventService() {
        proximityEventList = new ArrayList<>();
        updatesReceived = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            int proximityEventId = intent.getIntExtra(PROXIMITY_EVENT_ID_EXTRA, -1);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                proximityEventList.add(proximityEventId);
                Log.d(LOCATION_SERVICE, "Now getting location updates for " + proximityEventId);
                setLocationListener();
            } else {
                Log.d(LOCATION_SERVICE, "Permissions not granted; skipping location updates for " + proximityEventId);
            }
        } else {
            // A null intent, which a sticky restart delivers, stops the service instead of queuing
            // an id.
            this.stopSelf();
        }
        return START_STICKY;
    }

    private void setLocationListener() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Get the GPS or Network status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled && isNetworkEnabled) {
                // Get location updates from the network or the GPS
                String provider = (isGPSEnabled) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                Log.d(LOCATION_SERVICE, "Provider: " + provider);
                locationManager.requestLocationUpdates(
                        provider,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES,
                        this);

                // To get initial location
                Location lastLocation = locationManager.getLastKnownLocation(provider);
                // The last known location may be null, which onLocationChanged ignores; a cached
                // fix that already meets the accuracy target flushes the queue immediately.
                onLocationChanged(lastLocation);

                // Each call posts its own timeout that is never cancelled, so sendUpdates also
                // runs 15 seconds later even if criteria ended listening earlier. With an empty
                // queue, that run adds no lookups and only removes the listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOCATION_SERVICE, "Unsubscribing from location updates because went overtime");
                        sendUpdates();
                    }
                }, MAX_UPDATE_LISTENER_TIME);
            } else {
                // With either provider off, nothing is requested and no timeout is posted, so the
                // queued id waits until a later sendUpdates.
                Log.d(LOCATION_SERVICE, "There was a problem getting your location");
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("location", "location changed");
        if (location == null) return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        updatesReceived++;

        Log.d(LOCATION_SERVICE, "Updates: " + updatesReceived + "; Max updates: " + MAX_UPDATES);
        Log.d(LOCATION_SERVICE, "Target Accuracy: " + TARGET_ACCURACY + "; Actual accuracy: " + location.getAccuracy());

        if (updatesReceived >= MAX_UPDATES || location.getAccuracy() <= TARGET_ACCURACY) {
            updatesReceived = 0;
            Log.d(LOCATION_SERVICE, "Unsubscribing from location updates because met criteria");
            sendUpdates();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and any unknown status all fall through to
        // sendUpdates.
        switch (status) {
            case LocationProvider.AVAILABLE:
                break;
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
            default:
                sendUpdates();
        }
    }

    public void sendUpdates() {
        // A one-element array lets the anonymous listener change the count, since captured locals
        // must be effectively final.
        final int proximityEventsReceived[] = {0};
        final int proximityEventsExpected = proximityEventList.size();
        // Added before lookups start, so callbacks from an earlier batch cannot drive the count to
        // zero while this batch is outstanding. For example, batches of 2 and 1 give 3, and
        // stopping waits for the third callback.
        proximityEventsPending += proximityEventsExpected;
        GSProximityEvent.ProximityEventReceivedListener proximityEventReceivedListener = new GSProximityEvent.ProximityEventReceivedListener() {
            @Override
            public void proximityEventReceived(GSProximityEvent proximityEvent) {
                if (proximityEvent != null) proximityEvent.send(ProximityEventService.this);
                proximityEventsReceived[0]++;
                proximityEventsPending--;
                // The service stops only when every requested event has called back, null results
                // included, and no newer events are queued or still pending.
                if (proximityEventsPending == 0 && proximityEventList.isEmpty()) {
                    ProximityEventService.this.stopSelf();
                }
            }
        };
        // Copied because the list is cleared before the lookups run.
        List<Integer> batch = new ArrayList<>(proximityEventList);
        // The reset and clear run right before the requests are issued, so ids queued later start a
        // new batch.
        updatesReceived = 0;
        proximityEventList.clear();
        locationManager.removeUpdates(this);
        for (int i = 0; i < batch.size(); i++) {
            GSProximityEvent.getProximityEvent(batch.get(i), this, proximityEventReceivedListener);
        }
    }

    /**
     * True only when both GPS and network providers are enabled, the same condition
     * setLocationListener needs before it listens.
     */
    public static boolean canTrackLocation(Context context) {
        LocationManager locationMangaer;
        locationMangaer = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationMangaer.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationMangaer.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsEnabled && networkEnabled) {
            return true;
        }
        return false;
    }
}
