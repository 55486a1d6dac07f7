/*
 * Carries a holder's team (its organization, leader, two member lists and messages), parsed from
 * JSON and passed between Android components as a Parcelable. writeToParcel writes each field in a
 * fixed order, and the Parcel constructor reads them back in that same order, so both must change
 * together. The nullable leader is written behind a 1/0 flag, and each list is written as a count
 * followed by its elements.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HolderTeam (
    @SerializedName("organization")
    val organization: Organization?,
    @SerializedName("leader")
    val leader: TeamMember?,
    @SerializedName("org_members")
    val orgMembers: List<TeamMember>,
    @SerializedName("cg_members")
    val cgMembers: MutableList<TeamMember>,
    @SerializedName("messages")
    val messages: List<TeamMessage>
): Parcelable {
    /**
     * Reads back exactly what writeToParcel wrote. A count of 0 makes 1..0 an empty range, which
     * gives an empty list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(HolderTeam::class.java.classLoader),
        if (parcel.readInt() != 0) (TeamMember.CREATOR.createFromParcel(parcel)) else null,
        mutableListOf<TeamMember>().apply {
            for (i in 1..parcel.readInt())
            add(TeamMember.CREATOR.createFromParcel(parcel))
        },
        mutableListOf<TeamMember>().apply {
            for (i in 1..parcel.readInt())
                add(TeamMember.CREATOR.createFromParcel(parcel))
        },
        mutableListOf<TeamMessage>().apply {
            for (i in 1..parcel.readInt())
                add(TeamMessage.CREATOR.createFromParcel(parcel))
        }
    ) {}

    /**
     * Adds the org and cg member counts only, so 3 plus 2 gives 5. Messages are not counted.
     */
    val memberCount: Int get() {
        return orgMembers.size + cgMembers.size
    }

    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(organization, flags)
        // The flag tells the reader whether leader data follows or whether it should restore null.
        if (leader != null) {
            parcel.writeInt(1)
            leader.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(orgMembers.size)
        orgMembers.forEach { member ->
            member.writeToParcel(parcel, 0)
        }
        parcel.writeInt(cgMembers.size)
        cgMembers.forEach { member ->
            member.writeToParcel(parcel, 0)
        }
        parcel.writeInt(messages.size)
        messages.forEach { message ->
            message.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<HolderTeam> {
        override fun createFromParcel(parcel: Parcel) = HolderTeam(parcel)
        override fun newArray(size: Int) = arrayOfNulls<HolderTeam>(size)
    }
}
