/*
 * Notification preferences whose snake_case property names carry no serialized-name annotations.
 */
package org.valvolor.api.Models

data class NotificationSettings(
        val holders_notifications_subscription: Boolean,
        val frequency: Int,
        val last_notification_sent: String
) {
}
