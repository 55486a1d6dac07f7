/*
 * Wraps the thread found under the "encouragement_chat_room" JSON key.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class ChatRoomThreadResponse(
    @SerializedName("encouragement_chat_room") val encouragementChatRoom: ChatRoomThread
)
