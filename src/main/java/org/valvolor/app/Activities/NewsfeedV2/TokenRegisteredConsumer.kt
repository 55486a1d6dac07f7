/*
 * Success callback for notification registration: it does not read the response and only writes a
 * debug log line under the FCM tag.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.util.Log

import io.reactivex.functions.Consumer

import org.valvolor.api.Models.NotificationRegistrationResponse

internal object TokenRegisteredConsumer : Consumer<NotificationRegistrationResponse> {
    override fun accept(response: NotificationRegistrationResponse) {
        Log.d("FCM", "Token registered")
    }
}
