/*
 * Checks the partner's home after a launch with a signed-in session. Holders and unexpired posts
 * are listed, the device's push token is registered, and tapping a post opens its link. Sightings
 * set the nearby count and offer registration for an unused beacon, and rows open a profile or an
 * intake. Other tests raise the server's minimum version to force the update dialog and logout,
 * tap the engagement notification to reach home with its message, and check that a signed-up
 * user's monthly gift leaves its beacon id in session data. deviceReady is public and static, so
 * it can be called from other classes.
 */
package org.valvolor.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.PaymentMethod;
import org.valvolor.api.Models.PaymentSubscription;
import org.valvolor.api.Models.PaymentSubscriptionsWrapper;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.IntakeActivity.IntakeActivity;
import org.valvolor.app.Activities.OnboardingView.OnboardingActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppNotificationManager;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.profile.LifeCareVisitTest;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.Arrays;
import java.util.List;

/** The partner's home from the launcher with a signed-in session. */
@RunWith(AppTestRunner.class)
public class PartnerHomeTest {

    /** Bluetooth and location on, the location permission granted, as a partner's phone is. */
    public static void deviceReady() throws ReflectiveOperationException {
        // A new process: the beacon manager the earlier tests' app made is gone.
        java.lang.reflect.Field instance = org.valvolor.app.Utils.BeaconManager.class.getDeclaredField("instance");
        // Clears the app's static BeaconManager field through reflection, so the instance held
        // from an earlier test is no longer there.
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow's flag is set directly rather than calling enable().
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void homeListsHoldersAndHighlightsCountsSightingsAndOpensAProfileOrIntake() throws ReflectiveOperationException {
        BackendServer.start();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        // The device's Firebase token, as FirebaseNotificationService.onNewToken stores it.
        new UserSessionData(RuntimeEnvironment.getApplication()).setFirebaseToken("fcm-partner-home");
        // Run after sign-in and before the launch, so home starts with the radios on and the
        // singleton cleared.
        deviceReady();
        AppRun run = new AppRun();
        Activity home = run.launch(null);
        assertEquals(CommunityActivity.class, home.getClass());
        List<String> texts = AppRun.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Marcus Reed", "Winter coat drive")));
        assertFalse(texts.contains("Old news")); // expired
        // The device row is looked up by the token set above; get() throws NoSuchElementException
        // if home registered none. It must belong to user 1 as a PARTNER client.
        JsonObject device = BackendServer.start().store().all("devices").stream()
                .filter(d -> "fcm-partner-home".equals(d.get("token").getAsString())).findFirst().get();
        assertEquals(1, device.get("user_id").getAsInt());
        assertEquals("PARTNER", device.get("client_type").getAsString());

        AppRun.tap(home, "Winter coat drive");
        run.settle();
        // The post's link leaves the app as the newest outside intent.
        assertEquals("https://harborlight.example/coats", run.outside.get(run.outside.size() - 1).getDataString());

        // Each sighting here uses the beacon id as its name. Only the second beacon has no holder,
        // yet both count toward the "2".
        BeaconManager.deliverSighting("7K2D-QW4RT", "7K2D-QW4RT", -60, Beacon.BatteryLevel.HIGH);
        BeaconManager.deliverSighting("9TRX-B2VNE", "9TRX-B2VNE", -60, Beacon.BatteryLevel.HIGH); // no one registered on it yet
        run.settle();
        assertEquals("2", ((TextView) home.findViewById(R.id.nearbyBeaconsCount)).getText().toString());

        // row finds the list row that holds the text. The unregistered beacon's "New Beacon" row
        // offers Register, and the holder's row does not.
        assertTrue(AppRun.visibleTexts(LifeCareVisitTest.row(home, R.id.localBeaconHoldersRecyclerView, "New Beacon")).contains("Register"));
        assertFalse(AppRun.visibleTexts(LifeCareVisitTest.row(home, R.id.localBeaconHoldersRecyclerView, "Marcus Reed")).contains("Register"));

        AppRun.tap(home, "Marcus Reed");
        Activity profile = run.settle();
        assertEquals(RedemptionProfileActivity.class, profile.getClass());
        // Finishing the profile brings home back to the front for the next tap.
        profile.finish(); // back home
        AppRun.tap(home, "New Beacon");
        Activity intake = run.settle();
        assertEquals(IntakeActivity.class, intake.getClass());
        // The intake receives the sighted beacon's id in its extra, so the new holder goes on that
        // beacon.
        assertEquals("9TRX-B2VNE", intake.getIntent().getStringExtra(IntakeActivity.BEACON_ID_EXTRA));
    }

    @Test
    public void aVersionBelowTheServersMinimumMustUpdateAndLogsOut() {
        // The single support_status row is changed in place. Its old minimum is saved first and
        // restored in finally, so later tests see the real value.
        JsonObject support = BackendServer.start().store().single("support_status");
        String minimum = support.get("minimum_version").getAsString();
        support.addProperty("minimum_version", "99.0.0");
        try {
            AppRun.signIn("partner@harborlight.example", "harbor123");
            AppRun run = new AppRun();
            run.launch(null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AppRun.visibleTexts(dialog.getWindow().getDecorView()).contains("Your Samaritan App is out of date!"));
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            run.settle();
            assertFalse(new UserSessionData(RuntimeEnvironment.getApplication()).isLoggedIn());
            assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), run.outside.get(run.outside.size() - 1).getDataString());
            // Logged out, the next start lands on onboarding.
            assertEquals(OnboardingActivity.class, new AppRun().launch(null).getClass());
        } finally {
            support.addProperty("minimum_version", minimum);
        }
    }

    @Test
    public void theEngagementNotificationOpensHomeWithItsMessage() throws Exception {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        // The engagement notification as AppNotificationManager posts it (its push-handler callers,
        // handleMessageNotification and handleUnknownNotification, are never called), then tapped.
        AppNotificationManager.INSTANCE.showEngagementNotification(RuntimeEnvironment.getApplication(), "Thank you", "You met 3 neighbours this week");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by its title, and its content PendingIntent is sent as a tap
        // would.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("Thank you".equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
        }
        assertEquals(CommunityActivity.class, run.settle().getClass());
        // Home shows the notification's title and text in a dialog.
        List<String> message = AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(message.toString(), message.containsAll(Arrays.asList("Thank you", "You met 3 neighbours this week")));
    }

    @Test
    public void homeStoresTheBeaconIdsOfTheUsersMonthlyGifts() {
        AppRun run = new AppRun();
        // A fresh user is signed up so that the only gift on record is the one made here.
        User user = AppRun.signUp("Dana");
        // A monthly gift, made through the server's own API.
        PaymentSubscription sub = new PaymentSubscription();
        sub.setBeaconId("2PLF-C6KDW");
        sub.setAmount(10f);
        // An empty payment method object is attached to the subscription before it is sent.
        sub.setPaymentMethod(new PaymentMethod());
        PaymentSubscriptionsWrapper gift = new PaymentSubscriptionsWrapper();
        gift.setPaymentSubscription(sub);
        // blockingFirst makes the subscription exist on the server before home launches and reads
        // it.
        Services.INSTANCE.getAPIv3Service("", user.getApiToken()).createSubscription(gift, user.getSessionToken()).blockingFirst();
        assertEquals(CommunityActivity.class, run.launch(null).getClass());
        // With one gift, the session's stored string is that gift's beacon id alone.
        assertEquals("2PLF-C6KDW", new UserSessionData(RuntimeEnvironment.getApplication()).getBeaconIdsSubscriotions());
    }
}
