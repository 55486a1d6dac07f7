/*
 * Builds and posts the app's Android notifications: status alerts about scanning prerequisites,
 * beacon-holder sightings, redemption and touchpoint progress updates, engagement and generic
 * messages, feature-holder and chat-reply alerts, plus a progress notification that is returned
 * for the caller to post. Nearly every post starts from getNotificationBuilder, which on API 26+
 * looks up the channel through getChanel and creates all channels on first need. Many tap targets
 * are one-shot PendingIntents that relaunch SplashActivity with a deep link whose query carries
 * the notification ID. Notifications with a photo first load it through Glide and post from
 * whichever terminal callback fires first, with a per-request flag guarding against a second post.
 * IDs come from the current time truncated to Int, and the only shared state is the in-memory map
 * from status type to posted ID, which lets a repeated status replace its earlier copy and lets
 * dismissStatusNotification cancel it.
 */
package org.valvolor.app.Utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.api.Models.ProximityEvent
import org.valvolor.api.Models.Touchpoint
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2Activity
import org.valvolor.app.Activities.SplashScreen.SplashActivity
import org.valvolor.app.Models.GSRedemption
import org.valvolor.app.R

/**
 * Kotlin object, so one instance per process holds the status map; all other members keep no state
 * between calls and take the Context they need as a parameter.
 */
object AppNotificationManager {

    /**
     * Kinds of status alert; each one gets its own text in showHardwareStatusNotification and has
     * an entry in statusNotifications while an alert of that kind is recorded.
     */
    enum class StatusNotificationType {
        BLUETOOTH_DISABLED,
        LOCATION_DISABLED,
        LOCATION_PERMISSIONS_DENIED,
        BEACON_SERVICE_DEAD,
    }

    private val TAG: String = "AppNotificationManager"

    /**
     * Fixed ID used for the beacon-service alert instead of a time-based one, so that alert can be
     * cancelled by this constant even without the map entry.
     */
    const val BEACON_SERVICE_DEAD_NOTIFICATION_ID = 4444

    /**
     * Maps each status type to the ID of the copy last posted. It lives only in memory, so after
     * the process restarts it is empty: the next post of a type gets a fresh ID, and
     * dismissStatusNotification finds no entry to cancel.
     */
    private var statusNotifications: MutableMap<StatusNotificationType, Int> = hashMapOf()
    /**
     * Name of the query parameter under which the deep links built here carry the notification ID,
     * e.g. ...?notificationID=123456.
     */
    const val NOTIFICATION_ID_QUERY_PARAM = "notificationID"


    /**
     * 1000*60*60*24 is computed in Int as 86,400,000, which fits within the Int range, and the *7L
     * step widens the product to Long: 604,800,000 ms.
     */
    const val STATUS_NOTIFICATION_COOL_DOWN_TIME = 1000*60*60*24*7L //7d in ms

    /**
     * Posts one status alert on the hardware channel. All types share the title and the settings
     * deep link, and only the text differs. Posting a type that is still in statusNotifications
     * reuses its ID, so the system replaces the earlier alert rather than adding another.
     */
    fun showHardwareStatusNotification(context: Context, statusNotificationType: StatusNotificationType) {
        val notificationBuilder: NotificationCompat.Builder
        val contentIntent: PendingIntent
        val contentTitle: String = "Homeless assistance paused"
        var contentText: String = ""

        // Every branch assigns contentIntent, and the Kotlin val must be definitely assigned
        // before use, so each branch builds its own settings link.
        if (statusNotificationType == StatusNotificationType.BLUETOOTH_DISABLED) {
            contentIntent = this.getSettingsIntent(context, this.getNotificationId())
            contentText = "Bluetooth is off, and Samaritan can not detect beacon holders. Tap to fix"
        } else if (statusNotificationType == StatusNotificationType.LOCATION_DISABLED) {
            contentIntent = this.getSettingsIntent(context, this.getNotificationId())
            contentText = "Location is disabled, and Samaritan can not detect beacon holders. Tap to re-enable."
        }  else if (statusNotificationType == StatusNotificationType.LOCATION_PERMISSIONS_DENIED) {
            contentIntent = this.getSettingsIntent(context, this.getNotificationId())
            contentText = "Samaritan needs location permissions to detect beacon holders. Tap to fix."
        } else if (statusNotificationType == StatusNotificationType.BEACON_SERVICE_DEAD) {
            contentIntent = this.getSettingsIntent(context, this.getNotificationId())
            contentText = "Samaritan cannot detect beaconHolder holders. Tap to fix."
        } else {
            return
        }

        // getNotificationBuilder makes sure the hardware channel exists on API 26+ before the
        // builder is used.
        val notificationChannelID = context.getString(R.string.hardware_channel_id)
        notificationBuilder = this.getNotificationBuilder(context, notificationChannelID)

        // Auto-cancel removes the alert once it is tapped, but its map entry stays until
        // dismissStatusNotification runs, so a later post of the same type reuses the old ID.
        notificationBuilder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        var notificationID: Int
        // The beacon-service status always reuses 4444, so repeated posts replace one another
        // instead of stacking. Every other type reuses the ID held in the map below if there is
        // one, so a repeat replaces the earlier copy; otherwise it gets a new time-based ID.
        if (statusNotificationType == StatusNotificationType.BEACON_SERVICE_DEAD) {
            notificationID = AppNotificationManager.BEACON_SERVICE_DEAD_NOTIFICATION_ID
        } else {
            notificationID = this.statusNotifications[statusNotificationType] ?: this.getNotificationId()
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Calling notify with an ID that is already showing updates that notification in place.
        notificationManager.notify(notificationID, notificationBuilder.build())
        // Recorded after posting, so dismissStatusNotification can cancel the alert and the next
        // post of this type can reuse the ID.
        this.statusNotifications[statusNotificationType] = notificationID
    }

    /**
     * Posts a message on the messages channel with the bundled sound and vibration; tapping opens
     * the engagement screen with the title and message in the link. Each call takes a new
     * time-based ID, so messages stack rather than replace one another unless two calls fall in
     * the same millisecond.
     */
    fun showEngagementNotification(context: Context, title: String, message: String) {
        val notificationID: Int = this.getNotificationId()
        val contentIntent: PendingIntent = this.getEngagementIntent(context, title, message)
        val notificationChannelID = context.getString(R.string.messages_updates_channel_id)
        val notificationBuilder = this.getNotificationBuilder(context, notificationChannelID)

        notificationBuilder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(contentIntent)
            .setSound(this.getAlarmSound((context)))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setAutoCancel(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Same channel, builder chain and tap target as showEngagementNotification, so a change made
     * to one that is meant for both must be made in both.
     */
    fun showGenericNotification(context: Context, title: String, message: String) {
        val notificationID: Int = this.getNotificationId()
        val contentIntent: PendingIntent = this.getEngagementIntent(context, title, message)
        val notificationChannelID = context.getString(R.string.messages_updates_channel_id)
        val notificationBuilder = this.getNotificationBuilder(context, notificationChannelID)

        notificationBuilder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(contentIntent)
            .setSound(this.getAlarmSound((context)))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setAutoCancel(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Loads the holder's photo as a bitmap and passes it to showProfileNotification, together with
     * the backend ID of the sighting event, or -1 when no event is given.
     */
    fun showBeaconHolderNotification(context: Context, profile: BeaconHolder, proximityEvent: ProximityEvent?) {
        // The first terminal Glide callback posts the notification. One appears whether the photo
        // loads, fails or the load is cleared, and a failed or cleared load falls back to the
        // placeholder resource.
        Glide.with(context)
            .asBitmap()
            .load(profile.notificationPhoto)
            .placeholder(R.drawable.bh_placeholder_profile)
            .into(object : CustomTarget<Bitmap>() {
                // Set by the success and failure callbacks, so that a later onLoadCleared, which
                // Glide may call when the request is cleared, does not post a second sighting.
                private var posted = false

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    posted = true
                    // The placeholder is decoded only on the fallback paths, so a successful load
                    // never spends time decoding it.
                    val defaultBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bh_placeholder_profile)
                     //Showing default image in case of error loading the image
                    val proximityEventID: Int = if (proximityEvent != null) proximityEvent.backendId else -1
                    Log.d("BEACON_SCANNING", "Sending Notification or holder ${profile.name} With id: ${profile.beaconId}")
                    showProfileNotification(context, profile, defaultBitmap, proximityEventID)
                }

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    //Display image after it loads successfully
                    val proximityEventID: Int = if (proximityEvent != null) proximityEvent.backendId else -1
                    Log.d("BEACON_SCANNING", "Sending Notification or holder ${profile.name} With id: ${profile.beaconId}")
                    posted = true
                    showProfileNotification(context, profile, bitmap, proximityEventID)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    val defaultBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bh_placeholder_profile)
                    val proximityEventID: Int = if (proximityEvent != null) proximityEvent.backendId else -1
                    Log.d("BEACON_SCANNING", "Sending Notification or holder ${profile.name} With id: ${profile.beaconId}")
                    // A cleared load posts too, with the placeholder image, unless an earlier
                    // callback already posted.
                    if (!posted) showProfileNotification(context, profile, defaultBitmap, proximityEventID)
                }
            });
    }

    /**
     * Builds and posts a redemption update on the momentum channel, with the given bitmap as the
     * large icon. The body tap, View Profile and Edit Notifications all use one fresh ID as their
     * request code, and they stay separate PendingIntents because their deep-link URIs differ.
     */
    fun buildRedemptionNotification(context: Context, bitmap: Bitmap, profile: BeaconHolder, redemption: GSRedemption) {
        // Filled in from three fields, e.g. name <name>, activityText "bought groceries at" and
        // merchant "Corner Market" give "With your help, <name> bought groceries at Corner Market.
        // They can continue to rise out of homelessness."
        val text: String = "With your help, ${profile.name} ${redemption.activityText} ${redemption.merchantOrgName}. They can continue to rise out of homelessness."

        val notificationChannelID: String = context.getString(R.string.momentum_updates_channel_id)
        val notificationBuilder: NotificationCompat.Builder = this.getNotificationBuilder(context, notificationChannelID)
        val notificationID: Int = this.getNotificationId()

        // Auto-cancel is off, so tapping the body or an action leaves the update in the tray; View
        // Profile passes -1 because no proximity event is involved.
        notificationBuilder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setLargeIcon(bitmap)
            .setContentTitle("${profile.name} makes progress")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(
                this.getRedemptionIntent(context, profile, redemption, notificationID)
            )
            .setSound(this.getAlarmSound((context)))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .addAction(
                R.drawable.ic_person_black,
                "View Profile",
                this.getProfileIntent(context, profile, -1, notificationID)
            )
            .addAction(
                R.drawable.ic_notifications_off_black_24dp,
                "Edit Notifications",
                this.getSettingsIntent(context, notificationID)
            )
            .setAutoCancel(false)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Photo path for redemption updates. Whichever callback finishes first posts through
     * buildRedemptionNotification, with the loaded photo or the placeholder.
     */
    fun showRedemptionNotification(context: Context, profile: BeaconHolder, redemption: GSRedemption) {
        // Decoded before the load starts, so the failure and cleared callbacks can use it without
        // decoding it again.
        val defaultImage = BitmapFactory.decodeResource(context.resources, R.drawable.bh_placeholder_profile)
        Glide.with(context)
            .asBitmap()
            .load(profile.notificationPhoto)
            .placeholder(R.drawable.bh_placeholder_profile)
            .into(object : CustomTarget<Bitmap>() {
                // Blocks a second post from onLoadCleared once the success or failure callback has
                // already posted.
                private var posted = false

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    posted = true
                    buildRedemptionNotification(context, defaultImage, profile, redemption) //Showing default image in case of error loading the image
                }

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    posted = true
                    buildRedemptionNotification(context, bitmap, profile, redemption) //Display image after it loads successfully
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // A cleared load still produces a notification, using the placeholder decoded
                    // above, unless an earlier callback already posted.
                    if (!posted) buildRedemptionNotification(context, defaultImage, profile, redemption)
                }
            });
    }

    /**
     * Posts a touchpoint update with an icon and tap target chosen by the caller, under a fresh
     * time-based ID. Auto-cancel is not set, so a tap leaves the update in the tray.
     */
    fun buildTouchpointMomentumUpdateNotification(context: Context, icon: Bitmap, holder: BeaconHolder, notificationText: String, intent: PendingIntent) {
        val notificationChannelID: String = context.getString(R.string.momentum_updates_channel_id)
        val notificationBuilder: NotificationCompat.Builder = this.getNotificationBuilder(context, notificationChannelID)

        notificationBuilder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setLargeIcon(icon)
            .setContentTitle("${holder.name} makes progress")
            .setContentText(notificationText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
            .setContentIntent(intent)
            .setSound(this.getAlarmSound((context)))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(this.getNotificationId(), notificationBuilder.build())
    }

    /**
     * Posts an arbitrary caller-built intent as the tap target on the momentum channel, wrapped in
     * a one-shot PendingIntent.
     */
    fun buildDefaultNotification(context: Context, title: String, text: String, intent: Intent) {
        val notificationChannelID: String = context.getString(R.string.momentum_updates_channel_id)
        val notificationBuilder: NotificationCompat.Builder = this.getNotificationBuilder(context, notificationChannelID)

        // The request code is a fresh time-based ID, so a later intent that matches an earlier one
        // under Intent.filterEquals, which ignores extras, still gets its own PendingIntent.
        notificationBuilder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(PendingIntent.getActivity(context, this.getNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT))
            .setAutoCancel(true)
            .setSound(this.getAlarmSound((context)))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // getNotificationId is called again here, so the posted ID normally differs from the
        // request code above and is equal to it only when both calls land in the same millisecond.
        notificationManager.notify(this.getNotificationId(), notificationBuilder.build())
    }

    /**
     * Builds the touchpoint link and text before the photo loads, so every Glide callback posts
     * the same content and the callbacks differ only in the icon.
     */
    fun showTouchpointMomentumUpdate(context: Context, holder: BeaconHolder, touchpoint: Touchpoint) {
        val imageURL = holder.notificationPhoto
        val defaultImage = BitmapFactory.decodeResource(context.resources, R.drawable.bh_placeholder_profile)

        val notificationID: Int = this.getNotificationId()
        val notificationText: String = "Once a month, a beacon holder you've invested in gets together with a counselor at a nonprofit. Here's a recent slice of life from ${holder.name}"

        // This ID sets the link's request code and its notificationID query value;
        // buildTouchpointMomentumUpdateNotification posts the notification under an ID of its own.
        val intent: PendingIntent = this.getTouchpointIntent(context, touchpoint, holder, notificationID)
        Glide.with(context)
            .asBitmap()
            .load(imageURL)
            .placeholder(R.drawable.bh_placeholder_profile)
            .into(object : CustomTarget<Bitmap>() {
                // Guards against a second post from onLoadCleared after a success or failure has
                // already posted.
                private var posted = false

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    //Showing default image in case of error loading the image
                    posted = true
                    // Inside the anonymous CustomTarget, this refers to the target, so the
                    // enclosing object is named explicitly.
                    this@AppNotificationManager.buildTouchpointMomentumUpdateNotification(context, defaultImage, holder, notificationText, intent)
                }

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    //Display image after it loads successfully
                    posted = true
                    this@AppNotificationManager.buildTouchpointMomentumUpdateNotification(context, bitmap, holder, notificationText, intent)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    if (!posted) this@AppNotificationManager.buildTouchpointMomentumUpdateNotification(context, defaultImage, holder, notificationText, intent)
                }
            })


    }

    /**
     * Give link of the form <dpl_schema>://<dpl_give_host>/<beaconId>?notificationID=<id>, opened
     * through SplashActivity.
     */
    private fun getDonateIntent(context: Context, profile: BeaconHolder, notificationID: Int): PendingIntent {
        val profileIntent: Intent = Intent(context, SplashActivity::class.java)
        profileIntent.data = Uri.Builder()
            .scheme(context.getString(R.string.dpl_schema))
            .authority(context.getString(R.string.dpl_give_host))
            .appendPath(profile.beaconId)
            .appendQueryParameter(NOTIFICATION_ID_QUERY_PARAM, notificationID.toString())
            .build()
        // NEW_TASK together with CLEAR_TASK clears the app's existing task, so the link always
        // starts from a fresh SplashActivity.
        profileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The notification ID doubles as the request code, and FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            context, notificationID, profileIntent, PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    /**
     * Overload that takes the beacon ID from the holder.
     */
    private fun getProfileIntent(
        context: Context,
        profile: BeaconHolder,
        proximityEventBackendId: Int,
        notificationID: Int
    ): PendingIntent {
        return getProfileIntent(context, profile.beaconId, proximityEventBackendId, notificationID)
    }

    /**
     * Profile link of the form <dpl_schema>://<dpl_profile_host>/<beaconID>?notificationID=<id>,
     * with the same one-shot and task-clearing rules as the give link.
     */
    private fun getProfileIntent(
        context: Context,
        beaconID: String,
        proximityEventBackendId: Int,
        notificationID: Int
    ): PendingIntent {
        val profileIntent: Intent = Intent(context, SplashActivity::class.java)
        profileIntent.data = Uri.Builder()
            .scheme(context.getString(R.string.dpl_schema))
            .authority(context.getString(R.string.dpl_profile_host))
            .appendPath(beaconID)
            .appendQueryParameter(NOTIFICATION_ID_QUERY_PARAM, notificationID.toString())
            .build()
        profileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(
            context, notificationID, profileIntent, PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    /**
     * Opens ChatThreadActivity directly rather than through SplashActivity, passing a recipient
     * built from the holder under the extra key INTENT_TAG_CHAT_ROOM_RECIPIENT. This intent has no
     * deep-link data and no task flags.
     */
    private fun getChatThreadsIntent(
            context: Context,
            beaconHolder: BeaconHolder,
            notificationId: Int): PendingIntent {
        val chatThreadsIntent: Intent = Intent(context, ChatThreadActivity::class.java)
        chatThreadsIntent.putExtra("INTENT_TAG_CHAT_ROOM_RECIPIENT", ChatRoomRecipient.fromBeaconHolder(beaconHolder))
        val pendingIntent = PendingIntent.getActivity(
                context, notificationId, chatThreadsIntent, PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    /**
     * Touchpoint link of the form <dpl_schema>://<dpl_touchpoint_host>/<id>?notificationID=<id>;
     * the touchpoint id passes through toInt() before it becomes the path segment, so the segment
     * is written as a whole number.
     */
    private fun getTouchpointIntent(
        context: Context,
        touchpoint: Touchpoint,
        holder: BeaconHolder,
        notificationID: Int
    ): PendingIntent {
        val profileIntent: Intent = Intent(context, SplashActivity::class.java)
        profileIntent.data = Uri.Builder()
            .scheme(context.getString(R.string.dpl_schema))
            .authority(context.getString(R.string.dpl_touchpoint_host))
            .appendPath(touchpoint.id.toInt().toString())
            .appendQueryParameter(NOTIFICATION_ID_QUERY_PARAM, notificationID.toString())
            .build()
        profileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(
            context, notificationID, profileIntent, PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    /**
     * Redemption link with three path segments: beacon ID b1 and merchant Corner Market, for
     * example, give /b1/from/Corner%20Market, because appendPath percent-encodes each segment.
     */
    private fun getRedemptionIntent(
        context: Context, profile: BeaconHolder, redemption: GSRedemption, notificationID: Int
    ): PendingIntent {
        val redemptionIntent: Intent = Intent(context, SplashActivity::class.java)
        redemptionIntent.data = Uri.Builder()
            .scheme(context.getString(R.string.dpl_schema))
            .authority(context.getString(R.string.dpl_redemption))
            .appendPath(
                profile.beaconId
            )
            .appendPath("from")
            .appendPath(
                    redemption.merchantOrgName
            )
            .appendQueryParameter(NOTIFICATION_ID_QUERY_PARAM, notificationID.toString())
            .build()
        redemptionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return PendingIntent.getActivity(
            context, notificationID, redemptionIntent, PendingIntent.FLAG_ONE_SHOT
        )
    }

    /**
     * Settings link to the notification page:
     * <dpl_schema>://<dpl_settings_host>/notification?notificationID=<id>.
     */
    private fun getSettingsIntent(context: Context, notificationID: Int): PendingIntent {
        val settingsIntent: Intent = Intent(context, SplashActivity::class.java)
        settingsIntent.data = Uri.Builder()
            .scheme(context.getString(R.string.dpl_schema))
            .authority(context.getString(R.string.dpl_settings_host))
            .appendPath("notification")
            .appendQueryParameter(NOTIFICATION_ID_QUERY_PARAM, notificationID.toString())
            .build()
        settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return PendingIntent.getActivity(
            context, notificationID, settingsIntent, PendingIntent.FLAG_ONE_SHOT
        )
    }

    /**
     * Targets CommunityActivity in the partner flavor and NewsfeedV2Activity otherwise, and
     * carries the title and message as query parameters. The request code is a fresh time-based
     * ID, and this link has no notificationID parameter.
     */
    private fun getEngagementIntent(context: Context, title: String, message: String): PendingIntent {
        val profileIntent: Intent = Intent(context,
            if (AppFlavorController.getInstance().isPartnerApp) {
                CommunityActivity::class.java
            } else {
                NewsfeedV2Activity::class.java
            }
        )
        profileIntent.data = Uri.Builder()
            .scheme(context.getString(R.string.dpl_schema))
            .authority(context.getString(R.string.dpl_engagement_host))
            .appendQueryParameter("title", title)
            .appendQueryParameter("message", message)
            .build()
        profileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(
            context, this.getNotificationId(), profileIntent, PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    /**
     * Tap target for the progress notification: a plain SplashActivity launch with no deep link
     * and no flags.
     */
    private fun getScanningNotificationIntent(context: Context): PendingIntent {
        val profileIntent: Intent = Intent(context, SplashActivity::class.java)

        val pendingIntent = PendingIntent.getActivity(
            context, this.getNotificationId(), profileIntent, PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    private fun getAlarmSound(context: Context): Uri {
        val uri =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.notification)

        return uri
    }

    /**
     * Cancels by ID; cancelling an ID that is not showing has no effect.
     */
    fun dismiss(context: Context, notificationID: Int) {
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationID)
    }

    /**
     * -1 stands for no recorded alert, so nothing is cancelled and the map is left as it is. On a
     * match the alert is cancelled and its entry removed, so the next post of this type gets a new
     * ID, except the beacon-service type, which always uses 4444.
     */
    fun dismissStatusNotification(context: Context, statusNotificationType: StatusNotificationType) {
        val notificationID: Int = statusNotifications.getOrElse(statusNotificationType, { -1 })
        Log.d("AppNotificationManager", "Dismissing notification of type $statusNotificationType with ID $notificationID")
        if (notificationID != -1) {
            this.dismiss(context, notificationID)
            statusNotifications.remove(statusNotificationType)
        }
    }

    /**
     * toInt() keeps the low 32 bits of the millisecond clock, so the value can be negative, wraps
     * every 2^32 ms (about 49.7 days), and is the same for two calls within the same millisecond.
     */
    fun getNotificationId(): Int {
        return System.currentTimeMillis().toInt()
    }

    /**
     * Posts a sighting on the sightings channel with Give and Learn more actions. The give link
     * and the profile links share notificationID as their request code and stay separate
     * PendingIntents because their URIs differ; a null bitmap leaves the large icon unset.
     */
    fun showProfileNotification(
        context: Context, profile: BeaconHolder, bitmap: Bitmap?, proximityEventBackendId: Int
    ) {

        val notificationID: Int = this.getNotificationId()

        val prefsManager = UserSessionData(context)
        val notificationManagerCompat = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Label example: a default amount of 5 gives "Give $5".
        val donateAction: NotificationCompat.Action = NotificationCompat.Action.Builder(
            R.drawable.ic_heart, "Give $" + prefsManager.getDefaultAmount(),
            this.getDonateIntent(context, profile, notificationID)
        ).build()

        val notificationChannelID: String = context.getString(R.string.sightings_channel_id)
        val notificationBuilder = this.getNotificationBuilder(context = context, channelID = notificationChannelID)
            .setSmallIcon(R.drawable.ic_status_notification)
            .setLargeIcon(bitmap)
            .setContentTitle("This is ${profile.name}")
            .setContentText(profile.description)
            .setContentIntent(
                this.getProfileIntent(context, profile, proximityEventBackendId, notificationID)
            )
            .addAction(donateAction)

        // Learn more builds the same profile link, with the same request code, as tapping the
        // body.
        notificationBuilder.addAction(
            R.drawable.ic_person_black,
            "Learn more",
            this.getProfileIntent(context, profile, proximityEventBackendId, notificationID)
        )
        Log.d("NOTIFICATION_TRACE", "Sending Notification for: " + profile.beaconId)
        notificationManagerCompat.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Builds, but does not post, an ongoing notification with an indeterminate progress bar, so
     * the max and progress values passed to setProgress are not shown. It skips
     * getNotificationBuilder, so on API 26+ the scanning channel must already exist, for example
     * through createNotificationChannels.
     */
    fun getProgressNotification(context: Context, title: String, content: String): Notification {
        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(
            context,
            context.getString(R.string.scanning_channel_id)
        )
        // R.drawable.purple1 must resolve to a BitmapDrawable: any other drawable type fails this
        // cast, and a null fails the !! below.
        val placeholderIcon = ContextCompat.getDrawable(
            context,
            R.drawable.purple1
        ) as BitmapDrawable?

        builder
            .setSmallIcon(R.drawable.ic_status_notification)
            .setContentIntent(getScanningNotificationIntent(context))
            .setLargeIcon(placeholderIcon!!.bitmap)
            .setContentTitle(title)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setOngoing(true)
            .setProgress(0, 10, true)
            .setAutoCancel(true)
        // An empty content string leaves the text unset instead of showing a blank line.
        if (content.length > 0) builder.setContentText(content)
        return builder.build()
    }

    /**
     * On API 26+ this calls getChanel, which creates all channels when this one is missing, so a
     * post never targets an absent channel; the ID set from the returned channel equals channelID.
     */
    fun getNotificationBuilder(
        context: Context, channelID: String
    ): NotificationCompat.Builder {
        var builder = NotificationCompat.Builder(
            context,
            channelID
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = builder.setChannelId(getChanel(context, channelID).id)
        }
        return builder
    }

    /**
     * Registers seven channels on API 26+, each named by its ID and given its description, and
     * does nothing on older versions.
     */
    fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (channel in arrayOf(
                arrayOf(context.getString(R.string.scanning_channel_id), context.getString(R.string.scanning_channel_description)),
                arrayOf(context.getString(R.string.sightings_channel_id), context.getString(R.string.sightings_channel_description)),
                arrayOf(context.getString(R.string.momentum_updates_channel_id), context.getString(R.string.momentum_updates_channel_description)),
                arrayOf(context.getString(R.string.messages_updates_channel_id), context.getString(R.string.messages_updates_channel_description)),
                arrayOf(context.getString(R.string.hardware_channel_id), context.getString(R.string.hardware_channel_description)),
                arrayOf(context.getString(R.string.context_awareness_channel_id), context.getString(R.string.context_awareness_channel_description)),
                arrayOf(context.getString(R.string.encouragment_reply_notification_channel), context.getString(R.string.encouragment_reply_notification_channel_description)),
            )) {
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = nm.getNotificationChannel(channel[0])
                // Only a missing channel is created, so a channel that already exists is left as
                // it is.
                if (null == notificationChannel) createChannel(context, channel[0], channel[1])
            }
        }
    }

    /**
     * The name shown in system settings is the channel ID string itself, and importance is
     * IMPORTANCE_DEFAULT.
     */
    private fun createChannel(context: Context, channelID: String, channelDescription: String) { // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val id: String = channelID
            val name: CharSequence = channelID
            val description = channelDescription
            val mChannel = NotificationChannel(id, name, importance)
            mChannel.description = description
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Returns the channel for channelID on API 26+, creating all channels first when it is
     * missing. channelID must be one of the seven IDs that createNotificationChannels registers,
     * or the second lookup finds no channel. Sound, badge, vibration, lights and importance are
     * set on the returned object, and getNotificationBuilder reads only its id.
     */
    fun getChanel(context: Context, channelID: String): NotificationChannel {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notificationChannel = nm.getNotificationChannel(channelID)
        if (null != notificationChannel) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            notificationChannel.setSound(getAlarmSound((context)), audioAttributes)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableVibration(true)
            notificationChannel.enableLights(true)
            notificationChannel.importance = NotificationManager.IMPORTANCE_DEFAULT
            return notificationChannel
        } else {
            // A missing channel triggers creation of all seven, followed by a second lookup.
            this.createNotificationChannels(context)
            notificationChannel = nm.getNotificationChannel(channelID)
            val audioAttributes =
                AudioAttributes.Builder().setUsage(6).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            notificationChannel.setSound(getAlarmSound((context)), audioAttributes)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableVibration(true)
            notificationChannel.enableLights(true)
            notificationChannel.importance = NotificationManager.IMPORTANCE_DEFAULT
            return notificationChannel
        }
    }

    /**
     * Feature-holder alert on the messages channel, with the launcher icon as the large icon;
     * tapping opens the profile link for beaconID, with -1 as the proximity ID.
     */
    fun showFeatureHolder(context: Context, subject: String, message: String, beaconID: String) {
        val notificationID: Int = this.getNotificationId()

        val prefsManager = UserSessionData(context)
        val notificationManagerCompat = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        val notificationChannelID: String = context.getString(R.string.messages_updates_channel_id)
        val notificationBuilder = this.getNotificationBuilder(context = context, channelID = notificationChannelID)
            .setSmallIcon(R.drawable.ic_status_notification)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources,
                R.mipmap.ic_launcher_round))
            .setContentTitle(subject)
            .setContentText(message)
            .setContentIntent(
                this.getProfileIntent(context, beaconID, -1, notificationID)
            )
        Log.d("NOTIFICATION_TRACE", "Sending Notification for feature holder: $beaconID")
        notificationManagerCompat.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Chat-reply alert on the encouragement channel; tapping opens the chat thread with this
     * holder. No priority, sound or auto-cancel is set here, so on API 26+ the channel's settings
     * decide how it alerts.
     */
    fun redirectToChatThreads(
            context: Context,
            subject: String,
            message: String,
            beaconHolder: BeaconHolder
    ) {
        val notificationID: Int = this.getNotificationId()

        val notificationManagerCompat = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        val notificationBuilder = this.getNotificationBuilder(context = context, channelID = context.getString(R.string.encouragment_reply_notification_channel))
                .setSmallIcon(R.drawable.ic_status_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources,
                        R.mipmap.ic_launcher_round))
                .setContentTitle(subject)
                .setContentText(message)
                .setContentIntent(
                        this.getChatThreadsIntent(context, beaconHolder, notificationID)
                )
        notificationManagerCompat.notify(notificationID, notificationBuilder.build())
    }
}
