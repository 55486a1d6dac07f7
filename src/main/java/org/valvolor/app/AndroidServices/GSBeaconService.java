/*
 * Runs beacon scanning as an Android service built around the shared BeaconManager. onCreate
 * subscribes the service to the manager, and both starting and binding go through startService,
 * which turns on listening only when the hardware is ready and a user is logged in. Spotted
 * beacons flagged for notification are shown through AppNotificationManager. Static fields mirror
 * the running instance (enabled flag, lifecycle state, notification id), so callers can query or
 * restart it without a reference. Bound clients get a binder that forwards their listener
 * subscriptions to the same manager.
 */
package org.valvolor.app.AndroidServices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;

import java.util.List;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.ProximityEvent;
import org.valvolor.app.Utils.AppNotificationManager;
import org.valvolor.app.Utils.BeaconManager;
import org.valvolor.app.Utils.HardwareManager;
import org.valvolor.app.Utils.HardwareNotificationHelper;
import org.valvolor.app.Utils.UserSessionData;

public class GSBeaconService extends Service implements BeaconManager.OnNearbyBeaconsChangeListener {
    @Override
    public void onBeaconSpotted(ProximityEvent event) {
        if (event.getHasNotification()) {
            Log.d("BEACON_SCANNING", "Sending Notification about " + event.getBeaconHolder().getName());
            AppNotificationManager.INSTANCE.showBeaconHolderNotification(this, event.getBeaconHolder(), event);
        } else {
            Log.d("BEACON_SCANNING","Ignoring Notification about " + event.getBeaconHolder().getName());
        }
    }

    @Override
    public void onBeaconLeft(BeaconHolder beaconHolder) {

    }

    @Override
    public void onSubscribe(List<BeaconHolder> nearbyBeacons) {
        Log.d("BEACON_SCANNING","GSBeaconService Subscribed to BeaconManager");
    }

    @Override
    public void onUnsubscribe() {
        Log.d("BEACON_SCANNING","GSBeaconService Unsubscribed to BeaconManager");
    }

    /**
     * Lifecycle codes kept in SERVICE_CURRENT_STATE. restartService sets STARTING, and
     * startService sets STARTED only on Android O or later when started in the foreground on a
     * ready device. onDestroy sets STOPPED, so below O a restarted service keeps reporting
     * STARTING.
     */
    public static final int SERVICE_STOPPED = 0;
    public static final int SERVICE_STARTING = 1;
    public static final int SERVICE_STARTED = 2;
    private static int SERVICE_CURRENT_STATE = SERVICE_STOPPED;
    UserSessionData userSessionData;
    /**
     * Static so dissmissNotification can cancel it from any context; it is assigned only in the
     * ready foreground branch of startService and stays 0 until then.
     */
    private static int notificationId;

    /**
     * Handed out by onBind; as an inner class it reaches the enclosing service's beaconManager, so
     * bound clients receive the same nearby-beacon callbacks as the service.
     */
    public class GSBeaconServiceBinder extends Binder {
        private GSBeaconService serviceInstance;

        public void subscribeToNearbyBeaconEvents(BeaconManager.OnNearbyBeaconsChangeListener onNearbyBeaconsChangeListener) {
            beaconManager.subscribe(onNearbyBeaconsChangeListener);
        }

        public void unsubscribeToNearbyBeaconEvents(BeaconManager.OnNearbyBeaconsChangeListener onNearbyBeaconsChangeListener) {
            beaconManager.unsubscribe(onNearbyBeaconsChangeListener);
        }
    }

    private static final String PERSISTENT_NOTIFICATION_TITLE = "Searching for nearby beacons";
    private static final String TAG = "GSBeaconService";

    private BeaconManager beaconManager;
    private static boolean serviceBound;

    /**
     * Set true only when startService finds the device ready, and cleared on destroy, on unbind
     * and on a not-ready start. restartService reads it to decide whether a stop is needed first.
     */
    private static boolean beaconServiceEnabled = false;
    public static boolean isBeaconServiceEnabled() {return beaconServiceEnabled; }

    public GSBeaconService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstance(getApplication());
        // Subscribing here, before any start command, routes beacon events to this service's
        // callbacks for its whole lifetime.
        beaconManager.subscribe(this);
        Log.d(TAG, "Creating beaconHolder service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying Service");
        beaconServiceEnabled = false;
        beaconManager.stopListening();
        beaconManager.unsubscribe(this);
        // This is responsible for dismissing the foreground notification created when the service started
        stopForeground(true);
        SERVICE_CURRENT_STATE = SERVICE_STOPPED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(true);
        // Asks the system to recreate the service after it is killed, without guaranteeing that
        // onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onStartCommand Service");
        // The binding path passes false, so binding alone never posts the persistent foreground
        // notification.
        startService(false);
        // We just made the service bind, so set to true.
        serviceBound = true;
        return new GSBeaconServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops listening and clears the enabled flag even when the service was also
        // started with a start command.
        beaconManager.stopListening();
        serviceBound = true;
        beaconServiceEnabled = false;
        return super.onUnbind(intent);
    }

    /**
     * Builds a fresh UserSessionData, logs a readiness snapshot, then starts or stops
     * BeaconManager listening depending on isDeviceReady. The foreground notification is posted
     * only when called from onStartCommand on Android O or later.
     */
    private void startService(boolean startForeground) {
        userSessionData = new UserSessionData(this);
        logBeaconStatus(this, TAG + ".init():");
        if (isDeviceReady(this)) {
            Log.d(TAG, "Starting beaconHolder service listeners.");
            beaconManager.startListening();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && startForeground) {
                notificationId = AppNotificationManager.INSTANCE.getNotificationId();
                // Setup persistent notification
                Notification notification = AppNotificationManager.INSTANCE.getProgressNotification(this, PERSISTENT_NOTIFICATION_TITLE, "");
                startForeground(notificationId, notification);
                SERVICE_CURRENT_STATE = SERVICE_STARTED;
            }
            beaconServiceEnabled = true;
        } else {
            Log.d(TAG, "Beacon service NOT started. Bluetooth or location may not be enabled.");
            beaconServiceEnabled = false;
            beaconManager.stopListening();
            // A service launched with startForegroundService must still call startForeground,
            // even when it is not going to listen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && startForeground) {
                startForeground(AppNotificationManager.INSTANCE.getNotificationId(),
                        AppNotificationManager.INSTANCE.getProgressNotification(this, PERSISTENT_NOTIFICATION_TITLE, ""));
                stopForeground(true);
            }
        }

        // Runs in both branches, so hardware status notifications are refreshed whether or not
        // listening started.
        HardwareNotificationHelper.sendAllCurrentStatusNotifications(this);
    }

    public static void logBeaconStatus(Context context, String tag) {
        Log.d(TAG, String.format("%s\nPermissions: %s\nLocation: %s\nBluetooth: %s\nSigned In: %s\nGimbal: %s\nCommunication Manager: %s",
                tag,
                HardwareManager.getInstance().isLocationPermissionsGranted(context) ? "granted" : "denied",
                HardwareManager.getInstance().isLocationEnabled(context) ? "enabled" : "disabled",
                HardwareManager.getInstance().isBluetoothEnabled() ? "enabled" : "disabled",
                new UserSessionData(context).isLoggedIn(),
                Gimbal.isStarted() ? "started" : "not started",
                CommunicationManager.getInstance().isReceivingCommunications() ? "working" : "not working"));
    }

    public static boolean isDeviceReady(Context context) {
            return HardwareManager.getInstance().isDeviceReady(context) && new UserSessionData(context).isLoggedIn();
    }

    public static void stopService(Context context) {
        stopService(context, true);
    }

    /**
     * Only asks the system to stop the service; stopping the listeners and removing the foreground
     * notification happen in onDestroy.
     */
    public static void stopService(Context context, boolean dismissNotification) {
        Log.d(TAG, "=====> Stopping Service");
        context.stopService(new Intent(context, GSBeaconService.class));
    }

    /**
     * Stops a running instance first only when the enabled flag is set, marks the state STARTING,
     * and relaunches. On Android O and later it uses startForegroundService, which is why
     * startService calls startForeground on both branches.
     */
    public static void restartService(Context context) {
        Log.d(TAG, "=====> Restarting Service");
        if (beaconServiceEnabled) context.stopService(new Intent(context, GSBeaconService.class));
        SERVICE_CURRENT_STATE = SERVICE_STARTING;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, GSBeaconService.class));
        } else {
            context.startService(new Intent(context, GSBeaconService.class));
        }
        Log.d(TAG, "=====> Service Restarted");
    }

    public static boolean getBeaconServiceEnabled() {
        return beaconServiceEnabled;
    }

    @Override
    public void onNearbyBeaconListChanged(List<BeaconHolder> nearbyBeacons) {
        Log.d("BEACON_SCANNING","nearbyBeacons changed to: " + nearbyBeacons.size());
    }

    public static int getServiceStatus() {
        return SERVICE_CURRENT_STATE;
    }

    public static void dissmissNotification(Context context)  {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
