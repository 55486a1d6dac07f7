/*
 * Defines the four notification frequencies with their row labels, and converts each one to and
 * from an integer code from 0 to 3.
 */
package org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector

import kotlin.jvm.JvmStatic

enum class FrequencyOption(val displayText: String) {
    EVERY_TIME("Every Notification"),
    ONCE_DAILY("Daily"),
    ONCE_WEEKLY("Weekly"),
    ONCE_MONTHLY("Monthly"),
    ;

    companion object {
        @JvmStatic
        fun getAPIFrequencyFromOption(option: FrequencyOption): Int {
            return when (option) {
                EVERY_TIME -> 0
                ONCE_DAILY -> 1
                ONCE_WEEKLY -> 2
                ONCE_MONTHLY -> 3
            }
        }

        @JvmStatic
        fun getOptionFromAPIFrequency(position: Int): FrequencyOption {
            val options =
                arrayOf(EVERY_TIME, ONCE_DAILY, ONCE_WEEKLY, ONCE_MONTHLY)
            // The code indexes declaration order, so 2 gives ONCE_WEEKLY, and a code outside 0 to
            // 3 throws ArrayIndexOutOfBoundsException.
            return options[position]
        }
    }
}
