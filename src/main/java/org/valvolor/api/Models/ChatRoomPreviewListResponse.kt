/*
 * Holds one page of chat room previews with its page number and size, as parsed by Gson.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class ChatRoomPreviewListResponse(
    @SerializedName("page")
    val page: Int,
    @SerializedName("per_page")
    val per_page: Int,
    @SerializedName("encouragement_chat_rooms")
    val encouragementChatRooms: List<ChatRoomPreview>
)
