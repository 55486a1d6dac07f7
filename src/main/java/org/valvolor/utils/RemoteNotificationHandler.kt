package org.valvolor.utils

import android.content.Context
import org.valvolor.Activities.BaseAppNavigator
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Base class that specialized receivers can extend to handle different remote notifications.
 * The basic format of the notification is a Map (existing as a JSON object) with two fields:
 *    "notification_type": This is a string defining the different types of notifications
 *    "payload": A map object (a flexible JSON object) that contains specific data used by the
 *       different notification handlers
 * The key strings for these fields and all the different notification types are constants below
 */
abstract class RemoteNotificationHandler {
    //This is a general handler
    //To add notifications for specific messages this should be extended with
    //some of the appropriate methods implemented for that notification type.

    var context: Context? = null

    var payload: JSONObject? = null
        protected set

    @Throws(JSONException::class)
    fun setPayload(mPayload: String?) {
        // A null or empty string gives an empty object rather than a null payload. Malformed JSON
        // throws JSONException.
        payload = if(mPayload==null || mPayload == "") JSONObject() else JSONObject(mPayload)
    }

    var title: String? = null
    var message: String? = null


    //The type and parameters are stored with the object instance.
    //These should be used in the handlers to avoid any unexpected results during async calls.
    protected var mNotificationType: NotificationType = NotificationType.UNKNOWN
    var mNotificationParams: String = ""
    var userSessionData: BaseAppNavigator.SessionData? = null
        protected set

    //Parse the "deep_link" within the payload for a notification type and parm.
    protected fun getNotificationValue() : NotificationType {
        mNotificationType = NotificationType.UNKNOWN
        try {
            // getString throws when "deep_link" is absent, and the catch below turns that into
            // UNKNOWN.
            val deepLink = payload?.getString("deep_link")
            if (!deepLink.isNullOrEmpty()) {
                // "app/team/42" gives type TEAM and params "42". "/thread/7" splits with an empty
                // first element, so it also gives THREAD and "7".
                val deeplinkData = deepLink.split("/")
                if (deeplinkData.size > 1) {
                    mNotificationType = if (deeplinkData[1].contains("home")) {
                        NotificationType.NEWS_FEED
                    } else {
                        // valueOf matches constant names, not the value strings, so "newsfeed"
                        // gives UNKNOWN while "beacon_holder" gives BEACON_HOLDER.
                        NotificationType.valueOf(deeplinkData[1].uppercase())
                    }
                }
                // mNotificationParams is never reset, so it keeps an earlier value when there are
                // no segments or valueOf throws.
                if(deeplinkData.size > 2){
                    mNotificationParams = deeplinkData[2]
                }
                else if(deeplinkData.size > 1){
                    // With only two segments, the params hold the type segment itself.
                    mNotificationParams = deeplinkData[1]
                }
            }
        } catch (ex : Exception) {
            mNotificationType = NotificationType.UNKNOWN
        }
        return mNotificationType
    }


    fun setmUserSessionData(mUserSessionData: BaseAppNavigator.SessionData?) {
        userSessionData = mUserSessionData
    }

    //METHODS THAT SPECIFIC NOTIFICATION IMPLEMENTATIONS MUST IMPLEMENT
    @Throws(JSONException::class)
    protected abstract fun handleRedemptionNotification()

    @Throws(JSONException::class)
    protected abstract fun handleTouchpointNotification()

    @Throws(JSONException::class)
    protected abstract fun handleUnknownNotification()

    @Throws(JSONException::class)
    protected abstract fun handleMessageNotification()
    abstract fun handleNotification()

    enum class NotificationType(val value: String) {
        TOUCHPOINT("touchpoint"),
        REDEMPTION("redemption"),
        MESSAGE("message"),
        BEACON_HOLDER("beacon_holder"),
        ENCOURAGEMENT_REPLY("encouragement_reply"),
        TEAM_MESSAGE("team_message"),
        PROFILE("profile"),
        TEAM("team"),
        THREAD("thread"),
        NEWS_FEED("newsfeed"),
        UNKNOWN("unknown")
    }

    companion object {
        const val NOTIFICATION_TYPE_KEY_FIELD = "notification_type"
        const val PAYLOAD_KEY_FIELD = "payload"
        protected const val TAG = "NOTIFICATION_HANDLER"
        const val TITLE_KEY_FIELD = "title"
        const val MESSAGE_KEY_FIELD = "message"
    }
}
