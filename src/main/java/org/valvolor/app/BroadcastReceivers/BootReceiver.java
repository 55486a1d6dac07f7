/*
 * Boot broadcast receiver whose onReceive does nothing with the intent it gets.
 */
package org.valvolor.app.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {


  public BootReceiver() {}

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
