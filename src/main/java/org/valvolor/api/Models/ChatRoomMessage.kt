/*
 * Holds one chat message with its sender and recipient, parsed by Gson through the serialized
 * names and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, because a Parcel is read back in
 * sequence and any mismatch shifts every later field. createMessageFromUser builds an outgoing
 * message locally before any server id exists.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

data class ChatRoomMessage(
    // Actual message info
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("read")
    val read: Boolean,
    @SerializedName("should_credit_sender")
    val shouldCreditSender: Boolean,

    // Recipient info
    @SerializedName("recipient_id")
    val recipientId: Int,
    @SerializedName("recipient_type")
    val recipientType: ChatRoomParticipantType,

    // Sender info
    @SerializedName("sender_id")
    val senderId: Int,
    @SerializedName("sender_type")
    val senderType: ChatRoomParticipantType,
    @SerializedName("date")
    val date: Date
) : Parcelable {

    companion object {
        /**
         * Reads the fields in the order writeToParcel writes them: booleans come back from ints,
         * the enums from their names and the date from its serialized form.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<ChatRoomMessage> {
            override fun createFromParcel(source: Parcel): ChatRoomMessage = ChatRoomMessage(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                0 != source.readInt(),
                0 != source.readInt(),
                source.readInt(),
                ChatRoomParticipantType.valueOf(source.readString()!!),
                source.readInt(),
                ChatRoomParticipantType.valueOf(source.readString()!!),
                source.readSerializable() as Date
            )
            override fun newArray(size: Int): Array<ChatRoomMessage?> = arrayOfNulls(size)
        }

        /**
         * Builds an unread user-to-Homeless message with id -1, an empty type and the current
         * time.
         */
        fun createMessageFromUser(message: String, shouldCreditSender: Boolean, recipientId: Int, senderId: Int): ChatRoomMessage {
            return ChatRoomMessage(-1, "", message, false, shouldCreditSender, recipientId, ChatRoomParticipantType.HomelessParticipant, senderId, ChatRoomParticipantType.UserParticipant, Date())
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(type)
        writeString(message)
        // Booleans are stored as 1 or 0 to match the nonzero check on reading.
        writeInt((if (read) 1 else 0))
        writeInt((if (shouldCreditSender) 1 else 0))
        writeInt(recipientId)
        // Enums are written by name so that valueOf can restore them.
        writeString(recipientType.name)
        writeInt(senderId)
        writeString(senderType.name)
        writeSerializable(date)
        Unit
    }
}
