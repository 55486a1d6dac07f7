/*
 * Names the two kinds of chat participant, serialized as Homeless or User.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

enum class ChatRoomParticipantType {
    @SerializedName("Homeless")
    HomelessParticipant,
    @SerializedName("User")
    UserParticipant
}
