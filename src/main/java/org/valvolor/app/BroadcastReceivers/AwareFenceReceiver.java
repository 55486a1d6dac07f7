package org.valvolor.app.BroadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.awareness.fence.FenceState;

import org.valvolor.app.AndroidServices.GSBeaconService;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppNotificationManager;

/**
 * A basic {@link android.content.BroadcastReceiver} which checks for a {@link FenceState} and
 * starts or stops the beacon service depending on the state of the fence.
 */
public class AwareFenceReceiver
        extends BroadcastReceiver {

    public static final String TAG = "AWARENESS_RECEIVER";

    public static final String ONFOOT_FENCE_ACTION = "ONFOOT_FENCE_ACTION";
    public static final String STILL_FENCE_ACTION = "STILL_FENCE_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // FenceState.extract reads the fence state that the Awareness API placed in this
        // broadcast's extras.
        FenceState fenceState = FenceState.extract(intent);
        Log.d(TAG, "Handling Fence => " + fenceState.getFenceKey());

        // TextUtils.equals tolerates a null key. Keys matching neither constant are logged and
        // ignored.
        if (TextUtils.equals(fenceState.getFenceKey(), ONFOOT_FENCE_ACTION)) {
            handleOnFootFence(context, fenceState);
        } else if (TextUtils.equals(fenceState.getFenceKey(), STILL_FENCE_ACTION)) {
            handleStillDevice(context, fenceState);
        }
    }

    private void handleOnFootFence(Context context, FenceState fenceState) {
        int currentState = fenceState.getCurrentState();

        switch (currentState) {
            case FenceState.TRUE:
                /**
                 * Citygoer is Walking, let's start the BeaconScanner in case we have
                 * to forward some beacon sightings to the backend :)
                 */
                    Log.i(TAG, "Citygoer is Walking");

                    // The service is restarted only when the status is 0. Repeated TRUE broadcasts
                    // leave it alone in any other state.
                    if (GSBeaconService.getServiceStatus() == 0) {
                        GSBeaconService.restartService(context);
                    }
                break;
            case FenceState.FALSE:
                Log.i(TAG, "Citygoer is not Walking");

                /**
                 * We know that Citygoer is not walking and we're maybe running on a background
                 * thread. Let's stop the beacon scanner service until he's walking around again.
                 */
                if (GSBeaconService.getServiceStatus() == 2) {
                    // Stop and dismiss happen only when the status is 2. The notification is
                    // dismissed after the service is stopped.
                    GSBeaconService.stopService(context);
                    GSBeaconService.dissmissNotification(context);
                }
                break;
            case FenceState.UNKNOWN:
                Log.i(TAG, "We don't know what is going on");
                break;
        }
    }

    /**
     * Every state only logs here. Stillness never starts or stops the beacon service.
     */
    private void handleStillDevice(Context context, FenceState fenceState) {
        int currentState = fenceState.getCurrentState();

        switch (currentState) {
            case FenceState.TRUE:
                /**
                 * Citygoer is Stopping, we know his state, and don't need to do anything.
                 */
                Log.i(TAG, "Citygoer is Stopping");
                break;
            case FenceState.FALSE:
                Log.i(TAG, "Citygoer is not Walking");
                break;
            case FenceState.UNKNOWN:
                Log.i(TAG, "We don't know what is going on");
                break;
        }
    }

    /**
     * getNotificationChannel and setChannelId exist only from API 26, so this method needs that
     * level.
     */
    private void sendNotification(Context context, String title, String content) {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Fall back to the context awareness channel when no channel exists yet.
        NotificationChannel notificationChannel = mNotifyMgr.getNotificationChannel(ONFOOT_FENCE_ACTION);
        if ( notificationChannel == null ) {
            notificationChannel = AppNotificationManager
                .INSTANCE
                .getChanel(context, context.getString(R.string.context_awareness_channel_id));
        }
        // The cast assumes purple1 resolves to a bitmap drawable. A vector or shape resource would
        // throw ClassCastException.
        BitmapDrawable icon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.purple1);
        Notification.Builder builder = new Notification.Builder(context);
        builder
      		.setSmallIcon(R.drawable.ic_status_notification)
                .setLargeIcon(icon.getBitmap())
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE)
            .setChannelId(notificationChannel.getId())
            .setAutoCancel(true);
        // The ID comes from AppNotificationManager, so reusing an ID would replace the earlier
        // notification rather than add one.
        mNotifyMgr.notify(AppNotificationManager.INSTANCE.getNotificationId(), builder.build());
    }
}
