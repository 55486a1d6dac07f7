/*
 * Interface exposing an integer type code, a check for whether controls are enabled, and shared
 * type constants.
 */
package org.valvolor.api.Models

interface Achievable {
    val achievableType: Int
    fun areControlsEnabled(): Boolean

    companion object {
        const val INCOMPLETED_ACHIEVABLE = 0
        const val COMPLETED_ACHIEVABLE = 1
        const val CANCELED_ACHIEVABLE = 2
        const val FORM_ACHIEVABLE = 3
        const val BUTTON_ACHIEVABLE = 4
    }
}
