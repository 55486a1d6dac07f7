/*
 * Models a team message, read from JSON by Gson and passed as a Parcelable; its comments are
 * themselves TeamMessages. writeToParcel and CREATOR must keep the same field order. The nullable
 * sender and comments are each preceded by a 1 or 0 flag int, and comments also by their count.
 * Parcelling nests through each comment's own writeToParcel and CREATOR.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class TeamMessage(
        @SerializedName("id") var id: Int = -1,
        @SerializedName("type") var type: String? = "",
        @SerializedName("message") var message: String = "",
        @SerializedName("sender") var sender: TeamMember? = null,
        @SerializedName("date") var date: Date? = null,
        @SerializedName("like_count") var likeCount: Int = 0,
        @SerializedName("liked_by_me") var likedByMe: Boolean = false,
        @SerializedName("comments") var comments: MutableList<TeamMessage>? = mutableListOf(),
        @SerializedName("image_attachment") var image: String? = null,
        @SerializedName("goal_action") var goalAction: GoalAction? = null,
        @SerializedName("need") var need: Need? = null) : Parcelable {

    /**
     * A null comments argument becomes an empty list; createFromParcel passes null when the
     * comments flag was 0.
     */
    init {
        if (comments == null)
            comments = mutableListOf()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamMessage> = object : Parcelable.Creator<TeamMessage> {
            override fun createFromParcel(parcel: Parcel): TeamMessage = with(parcel) {
                val id = readInt()
                val type: String? = readString()
                val message = readString()
                var sender: TeamMember? = null
                // The sender is written with TeamMember.writeToParcel directly, not with
                // writeParcelable, so after its flag it is read through TeamMember.CREATOR.
                if (readInt() != 0) {
                    sender = TeamMember.CREATOR.createFromParcel(this)
                }
                // Cast to Date? because writeSerializable also writes a null date.
                val date = readSerializable() as Date?
                val likeCount = readInt()
                val likedByMe = readInt() != 0
                var comments: MutableList<TeamMessage>? = null
                if (readInt() != 0) {
                    // After flag 1 comes the count, then that many messages, so a count of 2 reads
                    // two nested messages.
                    val commentSize = readInt()
                    comments = mutableListOf()
                    for (i in 0 until commentSize)
                        comments.add(TeamMessage.CREATOR.createFromParcel(this))
                }
                val attachment = readString()
                // Read with readParcelable to match writeParcelable, so null values come back as
                // null.
                val goalAction = readParcelable<GoalAction>(TeamMessage::class.java.classLoader)
                val need = readParcelable<Need>(TeamMessage::class.java.classLoader)
                return TeamMessage(id, type, message, sender, date, likeCount, likedByMe, comments, attachment, goalAction, need)
            }

            override fun newArray(parcel: Int): Array<TeamMessage?> {
                return arrayOfNulls(parcel)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        writeInt(id)
        writeString(type)
        writeString(message)
        sender?.let {
            writeInt(1)
            it.writeToParcel(this, 0)
        } ?: writeInt(0)

        writeSerializable(date)
        writeInt(likeCount)
        writeInt(if (likedByMe) 1 else 0)
        // Writes flag 1, the size, then each comment; a null list writes only flag 0.
        comments?.let {
            writeInt(1)
            writeInt(it.size)
            it.forEach { it.writeToParcel(this, 0) }
        } ?: writeInt(0)

        writeString(image)
        writeParcelable(goalAction, flags)
        writeParcelable(need, flags)
    }
}
