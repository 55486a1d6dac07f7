/*
 * One page of messages from the JSON response, with the page number and page size as sent.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class TeamMessagesWrapper(@SerializedName("page") val page: Int, @SerializedName("per_page") val perPage: Int, @SerializedName("team_messages") var messages: List<TeamMessage>)
