/*
 * Pairs one chat recipient with the list of their messages.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class ChatRoomThread(
    @SerializedName("recipient") val recipient: ChatRoomRecipient,
    @SerializedName("messages") val messages: List<ChatRoomMessage>
)
