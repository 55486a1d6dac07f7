/*
 * Drives beacon scanning from end to end. Before each test Device resets the scanner's static
 * state and makes delayed io-scheduler work follow the main looper's clock, then a partner signs
 * in with Bluetooth, location and the permission all on. Sightings are injected through Gimbal's
 * BeaconManager, and their effects are read in three places: proximity events in the server's
 * store, the home screen's nearby count and the notification shade. After each test the Rx hooks
 * are reset.
 */
package org.valvolor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** The partner's home binds GSBeaconService; Gimbal's sightings become a server event, the nearby count and a notification. */
@RunWith(AppTestRunner.class)
public class BeaconScanningTest {

    private AppRun run;

    @Before
    public void signedInWithEverythingOn() {
        // Must come before the app starts, so the scanner begins empty and its delayed timers run
        // on the looper's clock.
        Device.newProcess();
        BackendServer.start();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Device.set(true, true, true);
        run = new AppRun();
    }

    @After
    public void end() {
        // Removes the io-scheduler override so it does not carry into other test classes.
        Device.endProcess();
    }

    private static long events(int holderId) {
        // Counts stored proximity events for one holder id, across every test that used this
        // server.
        return BackendServer.start().store().all("proximity_events").stream()
                .filter(e -> e.get("beacon_holder_id").getAsInt() == holderId).count();
    }

    private static String nearby(Activity home) {
        return ((TextView) home.findViewById(R.id.nearbyBeaconsCount)).getText().toString();
    }

    @Test
    public void aSightingIsReportedOnceShownNearbyAndNotifiedOnlyAfterTheCoolDown() {
        // Marcus's notification was shown an hour ago, as the session keeps it.
        new UserSessionData(RuntimeEnvironment.getApplication()).setBeaconNotificationTimes(
                Map.of("7K2D-QW4RT", System.currentTimeMillis() - 3600 * 1000L));
        Activity home = run.launch(null);
        assertEquals(CommunityActivity.class, home.getClass());
        // The count taken before the sightings, so only events from this test are measured.
        long before = events(1);

        BeaconManager.deliverSighting("7K2D-QW4RT", "beacon", -60, Beacon.BatteryLevel.HIGH);
        run.settle();
        BeaconManager.deliverSighting("7K2D-QW4RT", "beacon", -58, Beacon.BatteryLevel.HIGH);
        run.settle();
        // Two sightings of the same beacon produce a single server event.
        assertEquals(before + 1, events(1));
        // The nearby count tracks beacons, not sightings, so it stays at 1.
        assertEquals("1", nearby(home));
        // An hour is still inside the cool-down, so no notification appears.
        assertFalse(Device.titles().contains("This is Marcus Reed"));

        BeaconManager.deliverSighting("3HMA-ZP8LC", "beacon", -70, Beacon.BatteryLevel.LOW);
        run.settle();
        // A second beacon with no recorded notification time raises the count to 2 and is notified
        // at once.
        assertEquals("2", nearby(home));
        // Tapping that notification opens SplashActivity on a profile link carrying the beacon id.
        assertEquals("SplashActivity profile/3HMA-ZP8LC", Device.target(Device.titled("This is Dana Whitfield")));
    }

    @Test
    public void aBeaconTheServerRefusesIsLeftAloneForTwoMinutes() throws ReflectiveOperationException {
        // Holder 2 is marked REMOVED in the server's store so that its sightings are refused.
        JsonObject dana = BackendServer.start().store().get("holders", 2);
        String stage = dana.get("profile_stage").getAsString();
        dana.addProperty("profile_stage", "REMOVED");
        try {
            Activity home = run.launch(null);
            BeaconManager.deliverSighting("3HMA-ZP8LC", "beacon", -60, Beacon.BatteryLevel.LOW);
            run.settle();
            dana.addProperty("profile_stage", stage);
            BeaconManager.deliverSighting("3HMA-ZP8LC", "beacon", -60, Beacon.BatteryLevel.LOW);
            run.settle();
            // Restoring the stage is not enough: the refused beacon stays ignored, so the count is
            // 0.
            assertEquals("0", nearby(home));

            // Robolectric moves the looper's clock, not the wall clock the blacklisting is dated by.
            Field blacklist = org.valvolor.app.Utils.BeaconManager.class.getDeclaredField("beaconBlacklist");
            blacklist.setAccessible(true);
            ((Map<String, Long>) blacklist.get(org.valvolor.app.Utils.BeaconManager.getInstance())).put("3HMA-ZP8LC", System.currentTimeMillis() - 121000);
            // Advances the looper by the same 121 seconds so any timers due in that span fire.
            Device.pass(121);
            BeaconManager.deliverSighting("3HMA-ZP8LC", "beacon", -60, Beacon.BatteryLevel.LOW);
            run.settle();
            assertEquals("1", nearby(home));
            assertTrue(Device.titles().contains("This is Dana Whitfield"));
        } finally {
            // Restores the stage even when an assertion fails, since the store outlives this test.
            dana.addProperty("profile_stage", stage);
        }
    }
}
