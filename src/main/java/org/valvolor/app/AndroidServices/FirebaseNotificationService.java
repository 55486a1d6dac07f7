/*
 * Handles incoming Firebase Cloud Messaging messages and token updates. getNotificationData first
 * reduces each message to a string map. A map is passed to a new
 * CitygoerRemoteNotificationHandler, while no map leads to an error reported through
 * CrashlyticsHelper. Before that, every message records the stored city subdomain as an analytics
 * user property, using "seattle" when none is stored. onNewToken saves the token through
 * UserSessionData.
 */
package org.valvolor.app.AndroidServices;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.valvolor.api.SamaritanErrorBuilder;
import org.valvolor.app.Utils.AnalyticsTrackerHelper;
import org.valvolor.app.Utils.CitygoerRemoteNotificationHandler;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.utils.RemoteNotificationHandler;

/**
 * What to do when a data message is received.
 */

public class FirebaseNotificationService extends FirebaseMessagingService {
    public static final String TAG = "FIREBASE_MESSAGE";
    /**
     * Replaced on each message that yields data, so onDestroy disposes the observables of the
     * latest handler only.
     */
    private CitygoerRemoteNotificationHandler handler = null;

    public FirebaseNotificationService() {
        Log.d(TAG, "Creating FirebaseNotificationService for token");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(FirebaseNotificationService.TAG, "Got message!");
        super.onMessageReceived(message);
        Map<String, String> notificationData = getNotificationData(message);
        AnalyticsTrackerHelper analyticsHelper = new AnalyticsTrackerHelper(this);
        String currentCitySubdomain = new UserSessionData(this).getCurrentCitySubdomain();
        if (currentCitySubdomain == null || currentCitySubdomain.isEmpty()) currentCitySubdomain = "seattle";
        analyticsHelper.trackUserCityProperty(currentCitySubdomain);
        if (notificationData != null) {
            handler = new CitygoerRemoteNotificationHandler(this, notificationData);
            handler.handleNotification();
        } else {
            CrashlyticsHelper crashlyticsHelper = new CrashlyticsHelper();
            crashlyticsHelper.logError(new SamaritanErrorBuilder()
                    .setMessage("Remote Notification received but could not display it properly")
                    .setShouldReport(true)
                    .build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Got New Token " + token);
        UserSessionData sessionData = new UserSessionData(this);
        sessionData.setFirebaseToken(token);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.disposeObservables();
    }

    /**
     * The data payload wins whenever it has at least one entry. Otherwise a notification with a
     * body becomes a three-key map, titled "Samaritan Update" when it has no title. For example, a
     * body "Hi" with no title gives title "Samaritan Update", message "Hi" and notification_type
     * set to the MESSAGE value. With neither payload, null is returned and onMessageReceived
     * reports the error.
     */
    public Map<String, String> getNotificationData(RemoteMessage message) {
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        // Notifications are always messages
        if (data != null && !data.isEmpty()) {
            return data;
        } else if (notification != null && notification.getBody() != null) {
            Map<String, String> notificationData = new HashMap<>();
            String title = (notification.getTitle() != null) ? notification.getTitle() : "Samaritan Update";
            String message1 = notification.getBody();
            notificationData.put("title", title);
            notificationData.put("message", message1);
            notificationData.put("notification_type", RemoteNotificationHandler.NotificationType.MESSAGE.getValue());
            return notificationData;
        }
        return null;
    }

}
