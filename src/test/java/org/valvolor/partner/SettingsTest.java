/*
 * Robolectric tests that sign in as the partner account, open the settings screen through its deep
 * link and check three things. The Bluetooth toggle hands off to the system's enable request and
 * then follows the adapter's state broadcast. The notification toggle writes its choice to
 * UserSessionData. The payment sections stay hidden and have no loaded entries. Each test signs in
 * before it launches, so the screen opens for a signed-in partner.
 */
package org.valvolor.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.app.Activities.SettingsView.SettingsActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** Settings from the settings deep link; the partner build shows the hardware toggles. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void theBluetoothToggleFollowsTheSystemAndTheNotificationToggleIsStored() {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity screen = run.launch("samaritan://settings");
        assertEquals(SettingsActivity.class, screen.getClass());
        assertTrue(AppRun.visibleTexts(screen).contains("Turn on Bluetooth"));

        // The click must start the system's Bluetooth enable request. The shadow records that
        // intent instead of showing a dialog, so the test reads it back as the next started
        // activity.
        screen.findViewById(R.id.permissionsBluetoothCheckImage).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        // The system turns Bluetooth on and says so.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Enabling the shadow adapter only changes what the adapter reports. This state-changed
        // broadcast with STATE_ON is what tells the screen, and run.settle lets the main looper
        // deliver it before the label is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        run.settle();
        assertTrue(AppRun.visibleTexts(screen).contains("Bluetooth is on"));

        screen.findViewById(R.id.scanningNotificationPermCheckImage).performClick();
        assertTrue(AppRun.visibleTexts(screen).contains("Notifications are on"));
        // A fresh UserSessionData over the application reads the stored value, so this checks that
        // the click was saved and not only drawn.
        assertTrue(new UserSessionData(RuntimeEnvironment.getApplication()).getScanningNotificationPermission());
    }

    /** The partner build loads no payment methods, amount or frequency, and hides their sections. */
    @Test
    public void thePartnerBuildHidesThePaymentSectionsAndLoadsNothingForThem() {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity screen = new AppRun().launch("samaritan://settings");
        RecyclerView methods = screen.findViewById(R.id.paymentMethodList);
        assertEquals(2, methods.getAdapter().getItemCount()); // only "add card" and "add PayPal"
        // Each of the three sections must be GONE, not merely INVISIBLE.
        for (int section : new int[]{R.id.settings_default_payment_method_section, R.id.settings_default_payment_amount_section, R.id.settings_notification_sections}) {
            assertEquals(View.GONE, screen.findViewById(section).getVisibility());
        }
    }
}
