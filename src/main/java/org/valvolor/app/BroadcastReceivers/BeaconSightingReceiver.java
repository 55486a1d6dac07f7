/*
 * Receives batched Bluetooth LE scan results and reads the manufacturer data stored under company
 * ID 0x004C from the first result only. That data becomes an uppercase hex string, and fixed
 * offsets in it give a 32-character UUID plus 4-character major and minor fields. Records shorter
 * than 44 characters, or with a non-digit major or minor, are dropped. When the UUID equals the
 * ibeacon_uuid string resource with its dashes removed, the "major-minor" key is passed to
 * BeaconManager.handleSighting.
 */
package org.valvolor.app.BroadcastReceivers;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

import org.valvolor.app.R;
import org.valvolor.app.Utils.BeaconManager;

/**
 * This Broadcast Receiver is passed ScanResults by the Fast Beacon Scanner Device.
 * It will only send new ScanResults to the {@link BeaconManager#handleSighting(String, int)}
 * if they're iBeacons
 */

public class BeaconSightingReceiver extends BroadcastReceiver {
    private final static String TAG_BLUETOOTH = "BluetoothFastScan";

    /**
     * Lookup table for bytesToString: index 0 to 15 maps one nibble to its uppercase hex digit.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default returned when the callback-type extra is absent, and such an intent is
        // only logged and ignored.
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if ( callbackType != -1) {
            ArrayList<ScanResult> scanResults =
                    intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            
            // Only the first result of a batch is dispatched; any further results in the list are
            // ignored.
            if ( scanResults.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                Log.d(TAG_BLUETOOTH, "ScanResults size => " + scanResults.size());

                ScanRecord beaconData = scanResults.get(0).getScanRecord();
                dispatchSigtingEvent(context, beaconData);
            }
        } else {
            Log.d("BEACON_SCANNING", "BeaconSightingReceiver => Nothing to do here");
        }
    }

    /**
     * Function which parses iBeacon Data a bit easier.
     * @param manufacturerData ScanRecord from scanResults
     */
    private void dispatchSigtingEvent(Context context, ScanRecord manufacturerData) {
        final int companyId = 0x004C;
        // Null when the scan record holds no data for this company ID, in which case the method
        // does nothing.
        byte[] bytes = manufacturerData.getManufacturerSpecificData(companyId);

        if (bytes != null) {
            // Objects.equals below is case-sensitive and bytesToString emits uppercase, so the
            // resource UUID matches only when it is written in uppercase hex.
            String beaconUUID = context.getString(R.string.ibeacon_uuid).replace("-","");
            String majorMinor;

            String scanRecord;
            String scanResultUUID;
            String compare;

            try {
                scanRecord = bytesToString(bytes);
                
                // 44 is the end of the minor field (40 + 4); a shorter string would make the
                // substring calls below throw.
                if ( scanRecord.length()< 44) {
                    return;
                }
                
                // guard against falsely parsed iBeacon MAJOR MINOR values
                // check for any not numeric values
                if ( ! canParseInt(getMajor(scanRecord))  || ! canParseInt(getMinor(scanRecord)) ) {
                    return;
                }

                Log.d("BEACON_SCANNING", "Beacon Scanning DatscanResultsa => " + scanRecord);

                /**
                 * Check UUID
                 */
                scanResultUUID = getUUID(scanRecord);
                // Hex text is parsed as decimal: major "0012" gives 12. Minor uses all 4 of its hex
                // characters, so "0105" becomes 105.
                majorMinor = Integer.toString(Integer.parseInt(getMajor(scanRecord))) + "-" + Integer.toString(Integer.parseInt(getMinor(scanRecord)));
                // compare is "✓" when the two UUIDs are equal and "✗" otherwise; only "✓" leads to
                // handleSighting below.
                compare = Objects.equals(scanResultUUID, beaconUUID) ? "✓" : "✗";

                /** 
                 * Log the parsed data
                 */
                Log.d("BluetoothFastScan", "Received data => " + scanRecord);
                Log.d("BluetoothFastScan", "BeaconSightingReceiver => Spotted iBeacon :) " + majorMinor);

                /**
                 * Check UUID
                 */
                if ( compare.equals("✓") ) {
                    // let's handle this beacon sighting
                    BeaconManager.getInstance().handleSighting(majorMinor, 3);
                }

                Log.d("BluetoothFastScan", "============================================\n" + majorMinor);
            } catch (Exception e) {
                // Any exception raised while parsing, such as from substring or parseInt, is
                // logged here and that scan result is dropped.
                Log.e("BluetoothFastScan", "Error parsing Beacon Data");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Accepts an optional minus sign followed by one or more ASCII digits, so "0105" passes while
     * "00A1" and "" fail, which keeps hex letters away from Integer.parseInt.
     */
    private boolean canParseInt(String value) {
        return value.matches("-?\\d+");
    }

    private String bytesToString(byte[] bytes) {
        // Each byte becomes two characters, so n bytes give 2n characters and the 44-character
        // minimum needs at least 22 bytes.
        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0 to 255; byte -1 becomes 255 and is
            // written "FF", whereas the unmasked -1 shifted right would index far outside
            // hexArray.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Skips the first 4 hex characters and returns the next 32 (8+4+4+4+12, the grouping of a
     * dashed UUID), i.e. characters 4 to 35.
     */
    private String getUUID(String input) {
        int startCount = 4;
        int endCount = 8 + 4 + 4 + 4 +12;

        return input.substring(startCount, startCount + endCount);
    }

    /**
     * Starts at character 36, right after the UUID, and returns 4 characters (two bytes), i.e.
     * characters 36 to 39.
     */
    private String getMajor(String input) {
        int startCount = 4 + 8 + 4 + 4 + 4 + 12;
        int endCount = 4;

        return input.substring(startCount, startCount+ endCount);
    }

    /**
     * Starts at character 40, right after the major, and returns characters 40 to 43.
     */
    private String getMinor(String input) {
        int startCount = 4 + 8 + 4 + 4 + 4 + 12 + 4;
        int endCount = 4;

        return input.substring(startCount, startCount + endCount);
    }
}
