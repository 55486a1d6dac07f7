/*
 * Pairs one frequency option with a mutable selected flag for a list row.
 */
package org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector

data class FrequencyItem(val frequency: FrequencyOption, var selected: Boolean) {
    fun getDisplayText(): String {
        return frequency.displayText
    }
}
