/*
 * Singleton that checks for and requests the device features the app relies on: Bluetooth,
 * location services with their runtime permission, and notifications. The check methods query the
 * system on every call and cache nothing. The request methods either open a system screen or
 * dialog, or ask for permissions with REQUEST_CODE_LOCATION, and results go back to the calling
 * activity. The only shared state is the listener list. enableLocation and the GPS callback notify
 * it when location turns on, while notifyBluetoothChange is public and not called inside this
 * class.
 */
package org.valvolor.app.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles mobile device functionality requirements
 * Location
 * Bluetooth
 */

public class HardwareManager implements GpsUtils.onGpsListener {

    public static final int REQUEST_CODE_LOCATION = 424;
    private static final String TAG = "HardwareManager";
    /**
     * Created on the first getInstance call and held in a static field; the listener list lives on
     * this one object.
     */
    private static HardwareManager instance;
    private List<OnHardwareChange> listeners = new ArrayList<>();

    public static HardwareManager getInstance(){
        if (instance == null)
            instance = new HardwareManager();

        return instance;
    }

    private HardwareManager(){

    }

    public void enableBluetooth(Context context){
        if (!isBluetoothEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isBluetoothEnabled(){
        // A device without a Bluetooth adapter gets null here and counts as disabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;
        else
            return bluetoothAdapter.isEnabled();
    }

    public void enableLocation(Context context){
        if (!isLocationEnabled(context)) {
            // GpsUtils reports back through gpsStatus. If location is already on, listeners are
            // notified at once instead.
            GpsUtils gpsUtils = new GpsUtils(context);
            gpsUtils.turnGPSOn(this);
        }
        else
        {
            notifyLocationStateChange();
        }
    }

    // Enabled means a GPS or network provider is on and location permission is granted
    public boolean isLocationEnabled(Context c) {
        LocationManager locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
        // The logged value covers only the providers, not the permission, so it can read true
        // while this method returns false.
        Log.d(TAG, "Location Enabled: " + (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))));
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) && isLocationPermissionsGranted(c);
    }

    public void requestLocationPermissionsCompat(Activity a){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check to see if this version of android is m+, if it is, we need to check for runtime permissions, otherwise if we are below it, running permissions should already be granted.
            if (!isLocationPermissionsGranted(a)) {
                // The result goes to the activity's onRequestPermissionsResult with
                // REQUEST_CODE_LOCATION; this class never receives it.
                ActivityCompat.requestPermissions(a, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        }
    }

    public void requestLocationPermissions(Activity a, Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check to see if this version of android is m+, if it is, we need to check for runtime permissions, otherwise if we are below it, running permissions should already be granted.
            if (!isLocationPermissionsGranted(context)) {
                // Unlike the compat variant, the permission is checked against the separate
                // context argument before the request goes through the activity.
                a.requestPermissions(new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        }
    }

    public boolean isLocationPermissionsGranted(Context context){
        // Either coarse or fine alone counts as granted. Below API 23 the short-circuit returns
        // true before checkSelfPermission, which exists only from API 23, is reached.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public void enableNotifications(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            settingsIntent.putExtra("app_package", activity.getPackageName());
            settingsIntent.putExtra("app_uid", activity.getApplicationInfo().uid);

            settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());

            activity.startActivity(settingsIntent);
        }
        else {
            // Before Android O this only shows a dialog; no settings screen is opened and the
            // outcome is not checked.
            new AlertDialog.Builder(activity).setTitle("Enable Notifications").setMessage("Go to Settings/Applications and enable notifications for Samaritan").create().show();
        }
    }

    public boolean areNotificationsEnabled(Context context){
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Duplicates are allowed and remove drops only the first match. Adding or removing inside a
     * notify loop would throw ConcurrentModificationException.
     */
    public void addListener(OnHardwareChange listener){
        listeners.add(listener);
    }

    public void removeListener(OnHardwareChange listener){
        listeners.remove(listener);
    }

    public void notifyBluetoothChange(){
        for (OnHardwareChange listener: listeners){
            listener.onBluetoothStateChange();
        }
    }

    public void notifyLocationStateChange(){
        for (OnHardwareChange listener: listeners){
            listener.onLocationStateChange();
        }
    }

    public boolean isDeviceReady(Context context){
        // True only when all three hold; the permission is checked twice because isLocationEnabled
        // also tests it.
        return (
                isLocationPermissionsGranted(context) &&
                isLocationEnabled(context) &&
                isBluetoothEnabled()
        );
    }

    //triggered when gps state is changed
    @Override
    public void gpsStatus(boolean isOn) {
        // Only the switch to on is passed to listeners; GPS turning off notifies nobody.
        if (isOn)
            notifyLocationStateChange();
    }

    public interface OnHardwareChange {
        void onBluetoothStateChange();
        void onLocationStateChange();
    }
}
