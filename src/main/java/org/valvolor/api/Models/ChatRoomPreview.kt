/*
 * Pairs a chat recipient with its last message, and only lastMessage can be reassigned.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class ChatRoomPreview(
    @SerializedName("recipient")
    val recipient: ChatRoomRecipient,

    @SerializedName("last_message")
    var lastMessage: ChatRoomMessage
)
