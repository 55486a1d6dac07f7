package org.valvolor.app.BroadcastReceivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.valvolor.app.Utils.HardwareManager;
import org.valvolor.app.Utils.HardwareNotificationHelper;

/**
 * Registered by the screens that show the Bluetooth and location state. It tells HardwareManager's
 * listeners of each change and updates the hardware status notification.
 */
public class HardwareChangeReceiver extends BroadcastReceiver {

  public HardwareChangeReceiver() {}

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
      // Only the settled states matter; TURNING_ON and TURNING_OFF are followed by one of these.
      int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
      if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
        HardwareManager.getInstance().notifyBluetoothChange();
        HardwareNotificationHelper.sendBluetoothStatusNotification(context);
      }
    } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
      HardwareManager.getInstance().notifyLocationStateChange();
      HardwareNotificationHelper.sendLocationStatusNotification(context);
    }
  }
}
