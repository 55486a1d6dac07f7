/*
 * Posts and dismisses notifications telling a logged-in user that Bluetooth, location services or
 * location permission are off, with a seven-day wait between notices in each group. Each entry
 * point builds a fresh UserSessionData and checks the current state through the HardwareManager
 * singleton. When it shows a notice, it writes the current time into the session so the matching
 * readiness check holds back repeats. Bluetooth and location share one hardware timestamp while
 * permission has its own, so a Bluetooth notice also postpones a location notice. The single-check
 * methods also dismiss their notice once the condition clears.
 */
package org.valvolor.app.Utils;

import android.content.Context;

import org.valvolor.app.Utils.AppNotificationManager.StatusNotificationType;

public class HardwareNotificationHelper {

  /**
   * Readiness is tested once, before the hardware checks, so if Bluetooth and location are both
   * off, both notices are posted in the same pass. Nothing is dismissed here.
   */
  static public void sendAllCurrentStatusNotifications(Context context) {
    UserSessionData sessionData = new UserSessionData(context);
    if (!sessionData.isLoggedIn() || !sessionData.getStatusNotificationsEnabled())
     return;

    if (HardwareNotificationHelper.isReadyForHardwareNotification(sessionData)) {
      if (!HardwareManager.getInstance().isBluetoothEnabled()) {
        sessionData.setLatestHardwareStatusNotificationTime(System.currentTimeMillis());
        AppNotificationManager.INSTANCE.showHardwareStatusNotification(context, StatusNotificationType.BLUETOOTH_DISABLED);
      }
      if (!HardwareManager.getInstance().isLocationEnabled(context)) {
        sessionData.setLatestHardwareStatusNotificationTime(System.currentTimeMillis());
        AppNotificationManager.INSTANCE.showHardwareStatusNotification(context, StatusNotificationType.LOCATION_DISABLED);
      }
    }
    if (HardwareNotificationHelper.isReadyForPermissionNotification(sessionData)) {
      if (!HardwareManager.getInstance().isLocationPermissionsGranted(context)) {
        sessionData.setLatestPermissionsStatusNotificationTime(System.currentTimeMillis());
        AppNotificationManager.INSTANCE.showHardwareStatusNotification(context, StatusNotificationType.LOCATION_PERMISSIONS_DENIED);
      }
    }
  }

  /**
   * The dismissal at the end depends only on Bluetooth being on, so it runs even when the user is
   * logged out or has status notifications turned off.
   */
  static public void sendBluetoothStatusNotification(Context context) {
    UserSessionData sessionData = new UserSessionData(context);

    if (sessionData.isLoggedIn() &&
        !HardwareManager.getInstance().isBluetoothEnabled() &&
        HardwareNotificationHelper.isReadyForHardwareNotification(sessionData) &&
        sessionData.getStatusNotificationsEnabled()) {
      AppNotificationManager.INSTANCE.showHardwareStatusNotification(context, StatusNotificationType.BLUETOOTH_DISABLED);
      sessionData.setLatestHardwareStatusNotificationTime(System.currentTimeMillis());
    }
    if (HardwareManager.getInstance().isBluetoothEnabled())
    //dismiss previous notifications
    AppNotificationManager.INSTANCE.dismissStatusNotification(context, StatusNotificationType.BLUETOOTH_DISABLED);
  }

  static public void sendLocationStatusNotification(Context context) {
    UserSessionData sessionData = new UserSessionData(context);
    if (sessionData.isLoggedIn() &&
        !HardwareManager.getInstance().isLocationEnabled(context) &&
        HardwareNotificationHelper.isReadyForHardwareNotification(sessionData) &&
        sessionData.getStatusNotificationsEnabled()) {
      AppNotificationManager.INSTANCE.showHardwareStatusNotification(context, StatusNotificationType.LOCATION_DISABLED);
      sessionData.setLatestHardwareStatusNotificationTime(System.currentTimeMillis());
    }
    // The analytics call fires on every invocation while location services are on, not only when
    // the state changes.
    if (HardwareManager.getInstance().isLocationEnabled(context)) {
      AppNotificationManager.INSTANCE.dismissStatusNotification(context, StatusNotificationType.LOCATION_DISABLED);
      new AnalyticsTrackerHelper(context).measureGrantedLocationPermission(true);
    }
  }

  static public void sendLocationPermissionsStatusNotification(Context context) {
    UserSessionData sessionData = new UserSessionData(context);
    if (sessionData.isLoggedIn() &&
        !HardwareManager.getInstance().isLocationPermissionsGranted(context) &&
        HardwareNotificationHelper.isReadyForPermissionNotification(sessionData) &&
        sessionData.getStatusNotificationsEnabled()) {
      AppNotificationManager.INSTANCE.showHardwareStatusNotification(context, StatusNotificationType.LOCATION_PERMISSIONS_DENIED);
      sessionData.setLatestPermissionsStatusNotificationTime(System.currentTimeMillis());
    }
    if (HardwareManager.getInstance().isLocationPermissionsGranted(context)) {
      AppNotificationManager.INSTANCE.dismissStatusNotification(context, StatusNotificationType.LOCATION_PERMISSIONS_DENIED);
      new AnalyticsTrackerHelper(context).measureGrantedLocationPermission(true);
    }
  }

  static private boolean isReadyForPermissionNotification(UserSessionData sessionData) {
    // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days; the product fits in an int
    // before it is widened to long.
    final long DELAY = 7 * 24 * 60 * 60 * 1000;

    long delta = System.currentTimeMillis() - sessionData.getLatestPermissionsStatusNotificationTime();
    // The comparison is strictly greater, so a notice exactly seven days after the previous one is
    // still held back.
    return (delta > DELAY);
  }

  static private boolean isReadyForHardwareNotification(UserSessionData sessionData) {
    final long DELAY = 7 * 24 * 60 * 60 * 1000;

    // Reads the hardware timestamp that Bluetooth and location notices share, which is separate
    // from the permission timestamp.
    long delta = System.currentTimeMillis() - sessionData.getLatestHardwareStatusNotificationTime();
    return (delta > DELAY);
  }

 }
