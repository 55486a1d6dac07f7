package org.valvolor.background;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/** The phone's side of the background jobs: its radios, permissions, notification shade and clock. */
final class Device {

    private Device() {
    }

    /** Bluetooth and location on or off, the location permission granted or not. */
    static void set(boolean bluetooth, boolean location, boolean permission) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(location);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /** The titles of the notifications in the shade. */
    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shade()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    static List<Notification> shade() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static Notification titled(String title) {
        for (Notification n : shade()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("No notification " + title + " in " + titles());
    }

    /** Where a tap on the notification goes: the activity, and the host and path of its link. */
    static String target(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        String screen = intent.getComponent().getClassName();
        return screen.substring(screen.lastIndexOf('.') + 1) + (intent.getData() == null ? "" : " " + intent.getData().getHost() + intent.getData().getPath());
    }

    /**
     * Lets the main looper's time run on: Handler and (see newProcess) Rx timers fire. The app's own
     * clock reads (System.currentTimeMillis) keep the wall time.
     */
    static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * A new process: the beacon scanner's static state starts empty, and Rx timers on the io
     * scheduler run on the main looper's clock (work with no delay still runs on the io threads).
     */
    static void newProcess() {
        set("org.valvolor.app.Utils.BeaconManager", "instance", null);
        set("org.valvolor.app.AndroidServices.GSBeaconService", "SERVICE_CURRENT_STATE", 0);
        RxJavaPlugins.setIoSchedulerHandler(io -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker now = io.createWorker();
                Worker later = AndroidSchedulers.from(Looper.getMainLooper()).createWorker();
                return new Worker() {
                    @Override
                    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                        return (delay > 0 ? later : now).schedule(run, delay, unit);
                    }

                    @Override
                    public void dispose() {
                        now.dispose();
                        later.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return now.isDisposed();
                    }
                };
            }
        });
    }

    static void endProcess() {
        RxJavaPlugins.reset();
    }

    private static void set(String type, String field, Object value) {
        try {
            Field f = Class.forName(type).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
