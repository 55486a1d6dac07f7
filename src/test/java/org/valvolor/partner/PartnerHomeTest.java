package org.valvolor.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.R;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;
import org.valvolor.stubserver.BackendServer;

/** J6: the partner's home from the launcher with a signed-in session. */
@RunWith(AppTestRunner.class)
public class PartnerHomeTest {

    /** Bluetooth and location on, the location permission granted, as a partner's phone is. */
    static void deviceReady() throws ReflectiveOperationException {
        // A new process: the beacon manager the earlier tests' app made is gone.
        java.lang.reflect.Field instance = org.valvolor.app.Utils.BeaconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void homeListsTheCitysHoldersCountsSightingsAndOpensAProfile() throws ReflectiveOperationException {
        BackendServer.start();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        deviceReady();
        AppRun run = new AppRun();
        Activity home = run.launch(null);
        assertEquals(CommunityActivity.class, home.getClass());
        assertTrue(AppRun.visibleTexts(home).contains("Marcus Reed"));

        BeaconManager.deliverSighting("7K2D-QW4RT", "7K2D-QW4RT", -60, Beacon.BatteryLevel.HIGH);
        run.settle();
        assertEquals("1", ((TextView) home.findViewById(R.id.nearbyBeaconsCount)).getText().toString());

        RecyclerView list = home.findViewById(R.id.localBeaconHoldersRecyclerView);
        list.getChildAt(0).findViewById(R.id.beaconHolderCardContainer).performClick();
        Activity profile = run.settle();
        assertEquals(RedemptionProfileActivity.class, profile.getClass());
    }
}
