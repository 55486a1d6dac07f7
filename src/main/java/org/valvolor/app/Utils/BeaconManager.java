/*
 * Tracks which beacons are nearby from sightings that the beacon integration delivers to
 * handleSighting. The first sighting of an id fetches its holder from the cache or the API and
 * reports a proximity event once. It then stores the spotted time, notifies subscribed listeners
 * and starts a timer that drops the beacon after a minute without sightings. A failed fetch puts
 * the id on a two-minute blacklist instead. The lists and maps below, all keyed by beacon id, hold
 * this shared state, and the reactive callbacks update it on the Android main thread.
 * getInstance(Application) must run before the no-argument getInstance.
 */
package org.valvolor.app.Utils;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.valvolor.api.APIService;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.ProximityEvent;
import org.valvolor.api.Models.ProximityEventReportResponse;
import org.valvolor.app.BroadcastReceivers.BeaconSightingReceiver;
import org.valvolor.app.Models.GSProximityEvent;
import org.valvolor.app.Utils.Integrations.Gimbal.BeaconSightingListener;
import org.valvolor.app.Utils.Integrations.Gimbal.GimbalIntegration;

public class BeaconManager implements BeaconSightingListener {

    /**
     * For onBeaconSpotted and onBeaconLeft, notifySpotted and notifyLeft then call
     * onNearbyBeaconListChanged with a fresh copy of all nearby holders.
     */
    public interface OnNearbyBeaconsChangeListener {

        void onSubscribe(List<BeaconHolder> beaconHolders);

        void onBeaconSpotted(ProximityEvent spottedBeaconEvent);

        void onBeaconLeft(BeaconHolder departedBeacon);

        void onNearbyBeaconListChanged(List<BeaconHolder> nearbyBeacons);

        void onUnsubscribe();
    }

    private static final long MILISECONDS = 1000;
    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000); a failed fetch keeps the id out of the
     * fetch path for this long.
     */
    private static final long BLACKLIST_EXPIRATION_TIME = MILISECONDS * 60 * 2;
    /**
     * One minute (60000 ms). It is both the delay of each nearby timer and the silence needed
     * before a beacon is dropped.
     */
    private static final long NEARYBY_BEACON_EXPIRATION_TIME = MILISECONDS * 60;
    private static BeaconManager instance;
    private Context context;
    private GimbalIntegration gimbalIntegration;
    /**
     * Subscriptions of in-flight sighting reports; unsubscribe disposes all of them and empties
     * the list.
     */
    private ArrayList<Disposable> disposables = new ArrayList<>();
    private List<OnNearbyBeaconsChangeListener> subscribers = new ArrayList<>();
    /**
     * Ids whose proximity report succeeded, so each is reported once until refreshBeaconSighting
     * or clearData removes it.
     */
    private List<String> reportedBeacons = new ArrayList<>();
    /**
     * Ids being fetched or already nearby. They are added before the async fetch, so repeat
     * sightings during the fetch don't start a second one.
     */
    private List<String> nearbyBeacons = new ArrayList<>();
    /**
     * Current nearby timer per id. onComplete compares its own timer to this entry by identity, so
     * removing or replacing the entry makes an outstanding timer do nothing.
     */
    private Map<String, Completable> nearbyExpirationTimersExpired = new HashMap<>();
    private Map<String, Completable> blacklistExpirationTimers = new HashMap<>();
    /**
     * Last-seen time per id. It is persisted through UserSessionData and reloaded by restore, and
     * it drives both the notification cooldown and the nearby timeout.
     */
    private Map<String, Long> beaconSpottedTimes = new HashMap<>();
    private Map<String, Long> beaconBlacklist = new HashMap<>();
    /**
     * Fetched holders, which serve as the cache for fetchBeaconHolder and as the nearby list given
     * to subscribers.
     */
    private Map<String, BeaconHolder> nearbyBeaconHolders = new HashMap<>();
    private APIService apiService;
    private UserSessionData userSessionData;
    private boolean hasRestored = false;

    /**
     * The API service is built once here from the session's city subdomain and token; nothing in
     * this class rebuilds it.
     */
    private BeaconManager(Application application) {
        context = application;
        userSessionData = new UserSessionData(context);
        gimbalIntegration = GimbalIntegration.getInstance();
        apiService = Services.INSTANCE.getAPIv3Service(userSessionData.getCurrentCitySubdomain(), userSessionData.getUserData().getApiToken());
    }

    /**
     * The first call fixes the context; later calls ignore the argument and return the same
     * instance.
     */
    public static BeaconManager getInstance(Application application) {
        if (instance == null)
            instance = new BeaconManager(application);
        return instance;
    }

    /**
     * Throws IllegalStateException until the Application overload has created the instance.
     */
    public static BeaconManager getInstance() {
        if (instance != null) return instance;
        throw new IllegalStateException("Instance not initialized");
    }

    /**
     * The new listener gets a copy of the current holders at once, rather than waiting for the
     * next change.
     */
    public void subscribe(OnNearbyBeaconsChangeListener onNearbyBeaconsChangeListener) {
        subscribers.add(onNearbyBeaconsChangeListener);
        onNearbyBeaconsChangeListener.onSubscribe(new ArrayList<>(nearbyBeaconHolders.values()));
    }

    public void unsubscribe(OnNearbyBeaconsChangeListener onNearbyBeaconsChangeListener) {
        subscribers.remove(onNearbyBeaconsChangeListener);
        onNearbyBeaconsChangeListener.onUnsubscribe();
        // Disposes every pending report request, not just ones tied to this listener. The list
        // is then emptied.
        for (Disposable disposable : disposables)
            disposable.dispose();
        disposables.clear();
    }


    private void notifySpotted(ProximityEvent spottedBeacon) {
        Log.d("BEACON_SCANNING", "Notifying listeners spotted...");
        for (OnNearbyBeaconsChangeListener listener : subscribers) {
            listener.onBeaconSpotted(spottedBeacon);
            Log.d("BEACON_SCANNING", "listener -" + listener.toString());
            listener.onNearbyBeaconListChanged(getNearbyBeaconHolders());
        }
    }

    private void notifyLeft(BeaconHolder departedBeacon) {
        Log.d("BEACON_SCANNING", "Notifying listeners left...");
        for (OnNearbyBeaconsChangeListener listener : subscribers) {
            Log.d("BEACON_SCANNING", "listener -" + listener.toString());
            listener.onBeaconLeft(departedBeacon);
            listener.onNearbyBeaconListChanged(getNearbyBeaconHolders());
        }
    }

    /**
     * Registers this object before starting, so sightings arrive at handleSighting.
     */
    public void startListening() {
        gimbalIntegration.subscribe(this);
        gimbalIntegration.startListener();
    }

    public void stopListening() {
        gimbalIntegration.stopListener();
        gimbalIntegration.unsubscribe();
    }


    public List<String> getReportedBeacons() {
        return reportedBeacons;
    }

    /**
     * Returns a new list built from the map's values, in HashMap iteration order rather than
     * sighting order; an empty map gives an empty list.
     */
    public List<BeaconHolder> getNearbyBeaconHolders() {
        int size = nearbyBeaconHolders.values().size();
        BeaconHolder[] holdersArrayArray = new BeaconHolder[size];
        BeaconHolder[] beaconHolders = nearbyBeaconHolders.values().toArray(holdersArrayArray);
        return ArrayUtils.toArrayList(beaconHolders);
    }


    /**
     * Forgets the beacon's nearby and reported state but keeps its spotted time and blacklist
     * entry. The next sighting therefore goes through the full fetch-and-report path while the
     * cooldown still applies. Removing the timer entry makes any pending timer for this id return
     * early. Listeners hear onBeaconLeft only if a holder had been fetched.
     */
    public void refreshBeaconSighting(String beaconId) {
        BeaconHolder holder = nearbyBeaconHolders.get(beaconId);
        nearbyBeacons.remove(beaconId);
        nearbyBeaconHolders.remove(beaconId);
        nearbyExpirationTimersExpired.remove(beaconId);
        reportedBeacons.remove(beaconId);
        nearbyBeacons.remove(beaconId);
        if (holder != null) notifyLeft(holder);
    }

    /**
     * Stops listening and sends onBeaconLeft for each nearby holder. It then replaces the nearby
     * collections and restarts listening. Spotted times, the blacklist and subscribers survive, so
     * cooldowns still hold afterwards.
     */
    public void clearData() {
        stopListening();
        for (String beaconId : nearbyBeacons) {
            BeaconHolder holder = nearbyBeaconHolders.get(beaconId);
            if (holder != null) notifyLeft(holder);
        }
        nearbyBeacons = new ArrayList<>();
        nearbyBeaconHolders = new HashMap<>();
        nearbyExpirationTimersExpired = new HashMap<>();
        reportedBeacons = new ArrayList<>();
        startListening();
    }

    /**
     * Replaces the cached holder without notifying listeners.
     */
    public void updateBeaconProfile(String beaconId, BeaconHolder holder) {
        nearbyBeaconHolders.put(beaconId, holder);
    }

    /**
     * A new id that isn't blacklisted is marked nearby and fetched. On success its holder is
     * cached, its time stored, listeners notified and a nearby timer started. On failure it is
     * unmarked and blacklisted. An id already nearby or blacklisted only has its last-seen time
     * refreshed, which keeps its nearby timer from expiring.
     */
    @Override
    public void handleSighting(final String beaconId, int batteryLevel) {
        Log.d("BEACON_SCANNING", "Received ID => " + beaconId);
        // Runs before the checks below, so persisted times count toward the first cooldown
        // decision.
        if (!hasRestored) restore();
        if (!isBlackListed(beaconId) && !nearbyBeacons.contains(beaconId)) {
            nearbyBeacons.add(beaconId);
            Observable<ProximityEvent> spottedObservable = fetchAndReportBeaconHolder(beaconId, batteryLevel, userSessionData.getSessionToken());
            spottedObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ProximityEvent>() {
                @Override
                public void accept(ProximityEvent event) throws Exception {
                    BeaconHolder beaconHolder = event.getBeaconHolder();
                    // This runs after fetchAndReportBeaconHolder has checked the cache, so a fresh
                    // beacon is still absent there and its report is sent.
                    nearbyBeaconHolders.put(beaconId, beaconHolder);
                    Log.d("BEACON_SCANNING", "Beacon Holder " + beaconHolder.getName() + " with id " + beaconHolder.getBeaconId() + " fetched correctly");
                    // This stamp comes after canSendNotification ran, so the notification flag was
                    // measured from the previous sighting.
                    persistsSpottedTimes(beaconId);
                    notifySpotted(event);
                    Log.d("BEACON_SCANNING", "Scheduling departed task for Beacon Holder " + beaconHolder.getName() + " with id " + beaconHolder.getBeaconId() + " when is sighted");
                    scheduleNearbyExpirationTask(beaconId);
                    Log.d("BEACON_SCANNING", "=============================================\n");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.d("BEACON_SCANNING", "Something wrong happened with: " + beaconId);
                    Log.d("BEACON_SCANNING", "Got the following error: ", throwable);
                    Log.d("BEACON_SCANNING", "Adding  " + beaconId + " to blacklist");
                    // Unmarking lets the id be fetched again once its blacklist time has passed.
                    nearbyBeacons.remove(beaconId);
                    scheduleBlackListExpirationTask(beaconId);
                }
            });
        } else if (beaconSpottedTimes.containsKey(beaconId)) {
            // Only ids with a stored time are refreshed; an id that was blacklisted without ever
            // being fetched gets no entry here.
            beaconSpottedTimes.put(beaconId, System.currentTimeMillis());
        }
    }

    /**
     * Loads persisted times only when memory is empty, so times from this run are not overwritten;
     * the flag keeps this to a single load.
     */
    private void restore() {
        if (beaconSpottedTimes.size() == 0)
            beaconSpottedTimes = userSessionData.getBeaconNotificationTimes();
        hasRestored = true;
        Log.d("BEACON_SCANNING", "Restored " + beaconSpottedTimes.toString());
    }

    /**
     * Fetches the holder on an io thread, then on the main thread may start a fire-and-forget
     * report tracked in disposables. It always emits one ProximityEvent flagged by
     * canSendNotification; the report's outcome doesn't affect that emission.
     */
    private Observable<ProximityEvent> fetchAndReportBeaconHolder(final String beaconId, int batteryLevel, String sessionToken) {
        return fetchBeaconHolder(beaconId, sessionToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<BeaconHolder, ObservableSource<ProximityEvent>>() {
            @Override
            public ObservableSource<ProximityEvent> apply(BeaconHolder beaconHolder) throws Exception {
                // Reports only when no holder is cached under the server-returned beacon id and
                // this id has not already been reported.
                if (!nearbyBeaconHolders.containsKey(beaconHolder.getBeaconId()) && !reportedBeacons.contains(beaconId)) {
                    Log.d("BEACON_SCANNING", "About to report Proximity Event");
                    GSProximityEvent proximityEvent = new GSProximityEvent();
                    proximityEvent.beaconId = beaconHolder.getBeaconId();
                    proximityEvent.beaconHolderId = beaconHolder.getId();
                    proximityEvent.userId = userSessionData.getUserID();
                    proximityEvent.batteryLife = batteryLevel;
                    Disposable disposable = apiService.reportSighting(userSessionData.getUserID(), proximityEvent.toJSON(), userSessionData.getSessionToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ProximityEventReportResponse>() {
                        @Override
                        public void accept(ProximityEventReportResponse proximityEventReportResponse) throws Exception {
                            Log.d("BEACON_SCANNING", "Event Reported Correctly");
                            // Only success records the id, so after a failed report a later full
                            // sighting tries again.
                            reportedBeacons.add(beaconId);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Report errors go only to the error-logging helper; the emitted event
                            // is unaffected.
                            CrashlyticsHelper crashlyticsHelper = new CrashlyticsHelper();
                            crashlyticsHelper.logError(throwable, userSessionData);
                        }
                    });
                    disposables.add(disposable);
                } else {
                    Log.d("BEACON_SCANNING", "Proximity Event already reported");
                }
                ProximityEvent proximityEvent = new ProximityEvent();
                proximityEvent.setBeaconHolder(beaconHolder);
                proximityEvent.setHasNotification(canSendNotification(beaconId));
                return Observable.just(proximityEvent);
            }
        });
    }

    /**
     * A cached holder skips the network; otherwise the API is asked for the holder in any of the
     * profile stages.
     */
    private Observable<BeaconHolder> fetchBeaconHolder(String beaconId, String sessionToken) {
        BeaconHolder beaconHolder = nearbyBeaconHolders.get(beaconId);
        if (beaconHolder == null) {
            ArrayList<String> stages = profilestage();
            Log.d("BEACON_SCANNING", "About to fetch beacon " + beaconId);
            return apiService.getBeaconHolder(beaconId, sessionToken, stages).subscribeOn(Schedulers.io());
        }
        Log.d("BEACON_SCANNING", "Retrieving Beacon Holder " + beaconHolder.getName() + " with id " + beaconHolder.getBeaconId() + " from cached BeaconHolders");
        return Observable.just(beaconHolder);
    }

    /**
     * Stage names sent with the holder request. The partner flavor adds one more, and since
     * getFlavorType is constant, five are always sent.
     */
    private ArrayList<String> profilestage() {
        ArrayList<String> profilestages = new ArrayList<>();
        profilestages.add("LIVE");
        profilestages.add("DRAFT");
        profilestages.add("NEEDS_REVIEW");
        profilestages.add("TEMPLATE");
        if(AppFlavorController.getInstance().getFlavorType()== AppFlavorController.AppFlavor.PARTNER){
            profilestages.add("EXITED");
        }

        return profilestages;
    }

    /**
     * Updates memory and writes the whole map to session storage on each call.
     */
    private void persistsSpottedTimes(String beaconId) {
        beaconSpottedTimes.put(beaconId, System.currentTimeMillis());
        userSessionData.setBeaconNotificationTimes(beaconSpottedTimes);
    }

    /**
     * A missing entry counts as time 0, so the result is the current epoch millis and any timeout
     * counts as expired.
     */
    private long timePassedSinceSpotted(String beaconId) {
        long currentTime = System.currentTimeMillis();
        Long lastNotificationTime = beaconSpottedTimes.get(beaconId);
        if (lastNotificationTime == null)
            lastNotificationTime = 0L;
        return (currentTime - lastNotificationTime);
    }

    /**
     * The cooldown length is read from session data on each call.
     */
    private boolean notificationTimeoutExpired(String beaconId) {
        long timeSinceNotification = timePassedSinceSpotted(beaconId);
        return timeSinceNotification > userSessionData.getBeaconNotificationCooldownTime();
    }

    private boolean nearbyTimeoutExpired(String beaconId) {
        long timeSinceNotification = timePassedSinceSpotted(beaconId);
        return timeSinceNotification > NEARYBY_BEACON_EXPIRATION_TIME;
    }

    /**
     * True only when the cooldown has expired, the id isn't blacklisted and no holder is cached
     * for it; hasPreviouslyNotified only feeds the log.
     */
    private boolean canSendNotification(String beaconId) {
        boolean hasPreviouslyNotified = beaconSpottedTimes.containsKey(beaconId);
        boolean hasExpiredTimeout = notificationTimeoutExpired(beaconId);
        boolean blackListed = isBlackListed(beaconId);
        boolean isNearby = nearbyBeaconHolders.containsKey(beaconId);
        String log = "Spotted " + beaconId + "! It " + (hasPreviouslyNotified ? "HAS" : "HAS NOT") + " been spotted before. " +
                "It " + (isNearby ? "IS" : "IS NOT") + " already nearby. " +
                "Its cool-down period " + (hasExpiredTimeout ? "HAS" : "HAS NOT") + " expired. " +
                "It " + (blackListed ? "IS" : "IS NOT") + " blacklisted. ";
        Log.d("BEACON_SCANNING", log);
        return hasExpiredTimeout && !blackListed && !isNearby;
    }

    /**
     * A missing entry defaults elapsed to the limit itself, which fails the strict less-than test.
     * Example: blacklisted 90 s ago gives 90000 < 120000, so it is blacklisted; 150 s ago gives
     * 150000, so it is not.
     */
    private boolean isBlackListed(String beaconId) {
        Long blackListedAt = beaconBlacklist.get(beaconId);
        long timeElapsedSinceBlackListed = (blackListedAt != null ? System.currentTimeMillis() - blackListedAt : BLACKLIST_EXPIRATION_TIME);
        return beaconBlacklist.containsKey(beaconId) && timeElapsedSinceBlackListed < BLACKLIST_EXPIRATION_TIME;
    }

    private Runnable getBeaconDepartedTask(final String beaconId) {
        Log.d("BEACON_SCANNING", "Departed Task for:  " + beaconId);
        return new Runnable() {
            @Override
            public void run() {
                Log.d("BEACON_SCANNING", "Running Departed Task for:  " + beaconId);
            }
        };
    }

    /**
     * Clears the entries only if the blacklist time has passed when the task runs.
     */
    private Runnable getBeaconOutOfBlacklistTask(final String beaconId) {
        Log.d("BEACON_SCANNING", "Departed Task for:  " + beaconId);
        return new Runnable() {
            @Override
            public void run() {
                if (!isBlackListed(beaconId)) {
                    beaconBlacklist.remove(beaconId);
                    blacklistExpirationTimers.remove(beaconId);
                }
            }
        };
    }

    /**
     * Keeps one timer per id. Example: spotted at 0 s, seen again at 40 s, the timer fires at 60 s
     * with 20 s elapsed and reschedules. It fires again at 120 s with 80 s elapsed, so the beacon
     * is removed and listeners get onBeaconLeft.
     */
    private void scheduleNearbyExpirationTask(final String beaconId) {
        if (!nearbyExpirationTimersExpired.containsKey(beaconId)) {
            Log.d("BEACON_SCANNING", "Scheduling task for beaconHolder " + beaconId);
            final Completable timerExpired = Completable.fromRunnable(getBeaconDepartedTask(beaconId)).delay(NEARYBY_BEACON_EXPIRATION_TIME, TimeUnit.MILLISECONDS, Schedulers.io());
            nearbyExpirationTimersExpired.put(beaconId, timerExpired);
            timerExpired.observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.d("BEACON_SCANNING", "onSubscribe called");
                }

                @Override
                public void onComplete() {
                    // A timer that was removed or replaced since scheduling does nothing.
                    if (nearbyExpirationTimersExpired.get(beaconId) != timerExpired) return;
                    Log.d("BEACON_SCANNING", "=======================================================");
                    Log.d("BEACON_SCANNING", "Timer expired for " + beaconId);
                    Log.d("BEACON_SCANNING", "Executing departed Task for:  " + beaconId);
                    if (nearbyTimeoutExpired(beaconId)) {
                        Log.d("BEACON_SCANNING", "Removing beaconHolder id " + beaconId + " From Nearby List");
                        refreshBeaconSighting(beaconId);
                    } else {
                        Log.d("BEACON_SCANNING", "Beacon id " + beaconId + " have not expired");
                        Log.d("BEACON_SCANNING", "Rescheduling Timer for Beacon id " + beaconId);
                        // The entry must go first, otherwise the containsKey guard in the
                        // recursive call would skip scheduling.
                        nearbyExpirationTimersExpired.remove(beaconId);
                        scheduleNearbyExpirationTask(beaconId);
                    }
                    Log.d("BEACON_SCANNING", "End executing departed Task for:  " + beaconId);
                    Log.d("BEACON_SCANNING", "=======================================================");
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.d("BEACON_SCANNING", "Error on departed tasks", throwable);
                }
            });
        }
    }

    /**
     * Stamps the blacklist time. A cached holder with a running timer is dropped without calling
     * onBeaconLeft, which also makes that timer return early. Only one expiry timer is started per
     * id.
     */
    private void scheduleBlackListExpirationTask(final String beaconId) {
        beaconBlacklist.put(beaconId, System.currentTimeMillis());
        if (nearbyBeaconHolders.containsKey(beaconId) && nearbyExpirationTimersExpired.containsKey(beaconId)) {
            nearbyBeaconHolders.remove(beaconId);
            nearbyExpirationTimersExpired.remove(beaconId);
        }
        if (!blacklistExpirationTimers.containsKey(beaconId)) {
            // delaySubscription makes the cleanup task run two minutes after subscribe.
            Completable timerExpired = Completable.fromRunnable(getBeaconOutOfBlacklistTask(beaconId)).delaySubscription(BLACKLIST_EXPIRATION_TIME, TimeUnit.MILLISECONDS, Schedulers.io());
            blacklistExpirationTimers.put(beaconId, timerExpired);
            timerExpired.subscribe();
        }
    }

    @Override
    public void onStartListening() {
        Log.d("BEACON_SCANNING", "Starting Beacon Listening...");
    }

    @Override
    public void onListeningStarted() {
        Log.d("BEACON_SCANNING", "Beacon Listening Started...");
    }

    @Override
    public void onStopListening() {
        Log.d("BEACON_SCANNING", "Stopping Beacon Listening...");
    }

    @Override
    public void onListeningStopped() {
        Log.d("BEACON_SCANNING", "Beacon Listening Stopped...");
    }


    /**
     * Starts a low-power Bluetooth LE scan whose results are broadcast to BeaconSightingReceiver
     * with the "o-scan" extra. It returns without scanning when there is no adapter or Bluetooth
     * is reported off.
     */
    private void startIbeaconFastSighting() {
        Intent intent = new Intent(context, BeaconSightingReceiver.class);
        intent.putExtra("o-scan", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        ScanFilter scanFilter = getScanFilter();
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(scanFilter);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !HardwareManager.getInstance().isBluetoothEnabled()) return;
        if (bluetoothAdapter.enable()) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            scanner.startScan(null, scanSettings, pendingIntent);
        }
    }

    /**
     * Builds a filter that matches one fixed device address.
     */
    public ScanFilter getScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        String BEACON_MAC = "0C:61:CF:07:EF:1B";
        builder.setDeviceAddress(BEACON_MAC);
        return builder.build();
    }

    /**
     * Builds the same intent, request code and extra as the start method, so the PendingIntent
     * matches and stopScan ends that scan.
     */
    private void stopIbeaconFastSighting() {
        Log.d("BEACON_SCANNING", "Starting iBeacon Fast Detection");
        Intent intent = new Intent(context, BeaconSightingReceiver.class);
        intent.putExtra("o-scan", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (!HardwareManager.getInstance().isBluetoothEnabled() || !bluetoothAdapter.enable() || bluetoothAdapter.getBluetoothLeScanner() == null)
            return;
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanner.stopScan(pendingIntent);
    }
}
