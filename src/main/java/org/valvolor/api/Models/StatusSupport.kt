/*
 * Pairs a client status string with a StatusAlert made of a title and a message.
 */
package org.valvolor.api.Models

data class StatusSupport(
    val client_status: String,
    val alert: StatusAlert
)
