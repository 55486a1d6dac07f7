/*
 * Holds an alert's title and message text, as used by StatusSupport.
 */
package org.valvolor.api.Models

data class StatusAlert(
    val title: String,
    val message: String
)
