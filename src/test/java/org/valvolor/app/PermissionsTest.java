/*
 * Checks the permissions screen shown after sign-in and the stand-alone city picker, with
 * Robolectric's shadows playing the system's part. permissions() signs in, turns Bluetooth off and
 * starts the screen. One test turns on each toggle, feeding back what the system would report, and
 * then continues. Another confirms the skip dialog, and the last picks a city and checks the
 * stored session.
 */
package org.valvolor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.OnboardingView.CitySelection.CitySelectionActivity;
import org.valvolor.app.Activities.PermissionsActivity.PermissionsActivity;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The permissions screen after sign-in, and the stand-alone city picker. */
@RunWith(AppTestRunner.class)
public class PermissionsTest {

    private final AppRun run = new AppRun();
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity permissions() {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        // Bluetooth starts off so that its toggle has something to ask for.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        return run.start(new Intent(app, PermissionsActivity.class));
    }

    @Test
    public void theTogglesTurnBluetoothLocationAndNotificationsOnThenContinueGoesHome() {
        Activity screen = permissions();
        View continueButton = screen.findViewById(R.id.permissions_continue_button);
        // Continue stays hidden until the toggles have been turned on.
        assertEquals(View.GONE, continueButton.getVisibility());

        screen.findViewById(R.id.permissionsBluetoothCheckImage).performClick();
        run.settle();
        // The Bluetooth toggle hands off to the system's enable request rather than turning the
        // radio on itself.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, run.outside.get(0).getAction());
        // The system's dialog turns Bluetooth on and broadcasts the new state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Without this broadcast the screen would not learn that the radio's state changed.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        run.settle();

        screen.findViewById(R.id.permissionsLocationPermCheckImage).performClick();
        // The system's permission prompt, answered "allow", with location on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Delivers the grant straight to the screen's result callback, as the system would after
        // the prompt.
        screen.onRequestPermissionsResult(424, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        run.settle();

        // Reads the stored flag first, so the check holds whatever the default; each tap flips it.
        boolean notifications = new UserSessionData(app).getScanningNotificationPermission();
        screen.findViewById(R.id.scanningNotificationPermCheckImage).performClick();
        assertEquals(!notifications, new UserSessionData(app).getScanningNotificationPermission());

        // With all three toggles on, continue becomes visible.
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        assertEquals(CommunityActivity.class, run.settle().getClass());
    }

    @Test
    public void skipAsksFirstThenGoesHome() {
        Activity screen = permissions();
        screen.findViewById(R.id.permissions_skip_button).performClick();
        // Skip first asks for confirmation; the positive button accepts it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CommunityActivity.class, run.settle().getClass());
    }

    @Test
    public void citySelectionStoresTheNewCityAndGoesHome() {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity picker = run.start(new Intent(app, CitySelectionActivity.class));
        RecyclerView cities = picker.findViewById(R.id.cityRecyclerView);
        View spokane = null;
        for (int i = 0; i < cities.getChildCount(); i++) {
            TextView name = cities.getChildAt(i).findViewById(R.id.cityNameTxt);
            // Keeps the row whose name is exactly "Spokane", searching only the rows laid out.
            if (name.getText().toString().equals("Spokane")) spokane = cities.getChildAt(i).findViewById(R.id.cityContainer);
        }
        spokane.performClick();
        Activity front = run.settle();

        assertEquals(CommunityActivity.class, front.getClass());
        UserSessionData session = new UserSessionData(app);
        // The session stores both the lowercase subdomain and the display name.
        assertEquals("spokane", session.getCurrentCitySubdomain());
        assertEquals("Spokane", session.getCurrentCityName());
    }
}
