/*
 * Shows a setup screen where the user turns on Bluetooth, location and a scanning notification
 * setting, then continues to the community news feed. The three flags live in fields, and every
 * change goes through an update method that stores the flag and calls refreshState. refreshState
 * pushes a Bundle of the flags to the embedded PermissionSectionFragment and toggles the buttons.
 * The fragment reports taps through the PermisionFragmentListener methods, while HardwareManager
 * callbacks and permission and activity results re-read the hardware state. The listener and
 * receiver registered in onCreate are removed in onDestroy.
 */
package org.valvolor.app.Activities.PermissionsActivity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CommonUI.PermissionSection.PermisionFragmentListener;
import org.valvolor.app.Activities.CommonUI.PermissionSection.PermissionSectionFragment;
import org.valvolor.app.BroadcastReceivers.HardwareChangeReceiver;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AnalyticsTrackerHelper;
import org.valvolor.app.Utils.HardwareManager;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.utils.Fonts;

public class PermissionsActivity extends AppCompatActivity implements PermisionFragmentListener, HardwareManager.OnHardwareChange {

    private static final String TAG = "PERM_ACTIVITY";

    @BindView(R.id.permissions_title)
    protected View permissionsTitle;

    @BindView(R.id.permissions_continue_button)
    protected Button continueButton;

    @BindView(R.id.permissions_skip_button)
    protected Button skipButton;

    /**
     * Static, so it is shared by all instances; it is set true at the end of onCreate's setup and
     * false in onDestroy.
     */
    private static boolean isOpen;

    private boolean bluetoothEnabled = false;
    private boolean locationEnabled = false;
    private boolean scanningNotificationEnable = false;


    HardwareChangeReceiver hardwareChangeReceiver;

    PermissionSectionFragment permissionsFragment;

    /**
     * Compared in onActivityResult to re-read the location state after returning from another
     * screen.
     */
    public static final int ENABLE_GPS_REQUEST_CODE = 1424;
    UserSessionData sessionData;

    AnalyticsTrackerHelper trackerHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // Binding must happen before the click listeners and refreshState below, which use
        // continueButton and skipButton.
        ButterKnife.bind(this);

        sessionData = new UserSessionData(this);

        // The fragment is looked up from the layout and must be found before setListener and
        // refreshState call into it.
        permissionsFragment = (PermissionSectionFragment) getSupportFragmentManager().findFragmentById(R.id.permissionsFragment);

        bluetoothEnabled = HardwareManager.getInstance().isBluetoothEnabled();
        locationEnabled = HardwareManager.getInstance().isLocationEnabled(this);
        // This flag comes from session data rather than from HardwareManager.
        scanningNotificationEnable = sessionData.getScanningNotificationPermission();

        continueButton.setOnClickListener(view -> next());
        skipButton.setOnClickListener(view -> openSkipConfirmModal());

        permissionsFragment.setListener(this);

        // Each update also calls refreshState, so the fragment and the buttons show the initial
        // state before the screen appears.
        updateBluetoothState(bluetoothEnabled);
        updateLocationState(locationEnabled);

        refreshState();

        Fonts.apply(this, new View[]{
                permissionsTitle,
                continueButton,
                skipButton
        }, "DINPro-Light.ttf");

        isOpen = true;

        // Register hardware change broadcast.
        hardwareChangeReceiver = new HardwareChangeReceiver();

        // The same receiver is registered for both Bluetooth adapter state changes and location
        // provider changes; onDestroy unregisters it.
        registerReceiver(hardwareChangeReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(hardwareChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        HardwareManager.getInstance().addListener(this);

        trackerHelper = new AnalyticsTrackerHelper(this);
        trackerHelper.measureArrivedOnPermissionScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HardwareManager.getInstance().removeListener(this);
        unregisterReceiver(hardwareChangeReceiver);
        isOpen = false;
    }

    /**
     * These keys must match what the fragment's renderData reads, so renaming one here means
     * changing the reader too.
     */
    public Bundle getHardwareStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("BLUETOOTH_ENABLE", bluetoothEnabled);
        bundle.putBoolean("LOCATION_ENABLE", locationEnabled);
        bundle.putBoolean("SCANNING_NOTIFICATION_ENABLE", scanningNotificationEnable);
        return bundle;
    }

    private void updateBluetoothState(boolean b) {
        bluetoothEnabled = b;
        refreshState();
    }

    private void updateLocationState(boolean b) {
        locationEnabled = b;
        refreshState();
    }

    /**
     * Toggles the stored setting by writing the negation of the field and then reading it back, so
     * the field matches what sessionData holds. For example, a field of false stores true, and the
     * field becomes true.
     */
    private void updateScanningNotificationPermission() {
        sessionData.setScanningNotificationPermission(!scanningNotificationEnable);
        scanningNotificationEnable = sessionData.getScanningNotificationPermission();
        refreshState();
    }

    /**
     * Only Bluetooth and location decide which button shows; the scanning flag reaches the
     * fragment but not this check. For example, Bluetooth on and location off shows skip and hides
     * continue, while both on shows continue and hides skip.
     */
    private void refreshState() {
        Bundle bundle = getHardwareStateBundle();
        permissionsFragment.renderData(bundle);
        boolean allPermissionEnable = bluetoothEnabled && locationEnabled;
        skipButton.setVisibility(allPermissionEnable ? View.GONE : View.VISIBLE);
        continueButton.setVisibility(allPermissionEnable ? View.VISIBLE : View.GONE );
    }

    /**
     * The positive button calls next() just as Continue does; the negative button has no listener
     * and only closes the dialog.
     */
    private void openSkipConfirmModal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.permissions_skip_confirm_title))
                .setMessage(getText(R.string.permissions_skip_confirm_content))
                .setPositiveButton(getText(R.string.permissions_skip_confirm_affirmative), (dialogInterface, i) -> next())
                .setNegativeButton(getText(R.string.permissions_skip_confirm_negative), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean isOpen() {
        return isOpen;
    }

    private void next() {
        AppNavigator.getInstance().goToCommunityNewsFeed(this);
        // finish() removes this screen, so going back from the news feed does not return here.
        finish();
    }

    @Override
    public void onBluetoothStateChange() {
        // HardwareManager passes no value, so the new state is read back from it.
        boolean enable = HardwareManager.getInstance().isBluetoothEnabled();
        updateBluetoothState(enable);
    }

    @Override
    public void onLocationStateChange() {
        boolean enable = HardwareManager.getInstance().isLocationEnabled(this);
        updateLocationState(enable);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 424: request code of the location permission request
        if(requestCode == HardwareManager.REQUEST_CODE_LOCATION &&
                HardwareManager.getInstance().isLocationPermissionsGranted(this)) {
            // Reached after the permission request from onPermissionEnableClick is granted, so
            // enabling location carries on.
            HardwareManager.getInstance().enableLocation(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; location is re-read whatever the user did on the other
        // screen.
        if (requestCode == ENABLE_GPS_REQUEST_CODE) {
            Log.d(TAG, "Returning from request code => " + ENABLE_GPS_REQUEST_CODE);
            updateLocationState(HardwareManager.getInstance().isLocationEnabled(this));
        }
    }

    /**
     * region PermissionFragment listener
     */

    @Override
    public void onBluetoothEnableClick() {
        HardwareManager.getInstance().enableBluetooth(this);
    }

    @Override
    public void onPermissionEnableClick() {
        // With permission already held, location is enabled directly; otherwise permission is
        // requested first, and onRequestPermissionsResult enables location if it is granted.
        if (HardwareManager.getInstance().isLocationPermissionsGranted(this)) {
            HardwareManager.getInstance().enableLocation(this);
        } else {
            HardwareManager.getInstance().requestLocationPermissionsCompat(this);
        }
    }

    @Override
    public void onScanningPermissionEnableClick() {
        updateScanningNotificationPermission();
    }

    /**
     * endregion
     */
}
