/*
 * Models one team member read from JSON by Gson and passed between Android components as a
 * Parcelable. The CREATOR reads id, name, email and organization in the same order that
 * writeToParcel writes them, so the two must change together. A member built from a User gets a
 * joined full name and no organization.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

data class TeamMember(@SerializedName("id") val id: Int, @SerializedName("name") val name: String, @SerializedName("email") val email: String, @SerializedName("organization") val organization: Organization?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamMember> = object : Parcelable.Creator<TeamMember> {
            override fun createFromParcel(parcel: Parcel): TeamMember = with(parcel) {
                TeamMember(readInt(), readString(), readString(), readParcelable(TeamMember::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<TeamMember?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun getTeamMemberFromUserData(user: User) = TeamMember(user.userId, user.firstName + " " + user.lastName, user.email, null)
    }

    // Toont alle woorden van de naam voluit behalve het laatste, dat als initiaal met punt; alleen als de naam uit meer dan één woord bestaat.
    val displayName: String get() {
        // Drops the empty pieces that repeated spaces leave, so "Ann  Lee" still counts as two
        // words.
        val names = name.split(' ').filter { it.isNotEmpty() }
        // Example: "Anna de Vries" gives "Anna de V."; a one-word name returns name unchanged.
        return if (names.size > 1) names.withIndex().fold("") { acc: String, (index, s) ->
            acc + if (index < names.size - 1) "$s " else "${s[0]}."
        } else name
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(name)
        writeString(email)
        writeParcelable(organization, flags)
    }
}
