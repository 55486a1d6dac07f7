// Stand-in for the Gimbal beacon SDK's entry point (com.gimbal.android.Gimbal), which no registry
// serves. Written from the app's calls: it keeps the API key and whether the SDK is started.
// Sightings reach the app only while it is started; see BeaconManager.deliverSighting.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    private static Application application;
    private static String apiKey;
    private static boolean started;

    private Gimbal() {
    }

    public static synchronized void setApiKey(Application app, String key) {
        application = app;
        apiKey = key;
    }

    public static synchronized void start() {
        started = true;
    }

    public static synchronized void stop() {
        started = false;
    }

    public static synchronized boolean isStarted() {
        return started;
    }
}
