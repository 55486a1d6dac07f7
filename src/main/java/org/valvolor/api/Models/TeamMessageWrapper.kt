/*
 * Envelope for one message under the JSON key "team_message".
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class TeamMessageWrapper(@SerializedName("team_message") val teamMessage: TeamMessage)
