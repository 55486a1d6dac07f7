/*
 * Carries one chat participant from JSON, through Gson field names, and between Android components
 * as a Parcelable. The CREATOR reads fields in exactly the order writeToParcel writes them, so
 * both must change together. A recipient can also be built from a BeaconHolder, and a display
 * first name comes from the full name.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChatRoomRecipient(
    @SerializedName("id") val id: Int,
    @SerializedName("beacon_id") val beaconId: String,
    @SerializedName("photo") val photo: String,
    @SerializedName("notification_photo") val notificationPhoto: String,
    @SerializedName("mobile_photo") val mobilePhoto: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: ChatRoomParticipantType
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatRoomRecipient> {
            // Reads int, five strings, then the enum name, the same order writeToParcel writes
            // them; each string read uses !!, so a null read throws.
            override fun createFromParcel(parcel: Parcel): ChatRoomRecipient {
                return ChatRoomRecipient(
                    id = parcel.readInt(),
                    beaconId = parcel.readString()!!,
                    photo = parcel.readString()!!,
                    notificationPhoto = parcel.readString()!!,
                    mobilePhoto = parcel.readString()!!,
                    name = parcel.readString()!!,
                    type = ChatRoomParticipantType.valueOf(parcel.readString()!!)
                )
            }
            override fun newArray(size: Int): Array<out ChatRoomRecipient?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromBeaconHolder(holder: BeaconHolder): ChatRoomRecipient {
            // If mobilePhoto is null it falls back to photo, and the type is always
            // HomelessParticipant.
            return ChatRoomRecipient(holder.id, holder.beaconId, holder.photo, holder.notificationPhoto, holder.mobilePhoto ?: holder.photo, holder.name, ChatRoomParticipantType.HomelessParticipant)
        }
    }

    fun getFirstName(): String {
        // Takes the text before the first space, so "Ann Lee" gives "Ann"; an empty name gives
        // "Beacon Holder".
        return if (name.length > 0) name.split(" ").get(0) else "Beacon Holder"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeInt(id)
        destination.writeString(beaconId)
        destination.writeString(photo)
        destination.writeString(notificationPhoto)
        destination.writeString(mobilePhoto)
        destination.writeString(name)
        // Writes the enum constant's name, which createFromParcel turns back with valueOf.
        destination.writeString(type.name)
    }
}
