/*
 * Sends a slider option and its nested determinant rank through an Android Parcel. Fields are
 * written and read in one fixed order, and the nested relations handle their own part of the
 * parcel.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

data class SliderOption(
    val id: Int,
    val description: String,
    val determinant_rank_id: Int,
    val touchpoint_question_id: Int,
    val relations: SliderOptionRelations
) : Parcelable {
    /**
     * Shortcut to the rank nested inside relations.
     */
    val determinantRank
        get() = relations.determinant_rank

    /**
     * Reads must follow writeToParcel's order exactly: id, description, rank id, question id, then
     * the relations block. The description is asserted non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            SliderOptionRelations.createFromParcel(parcel))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(description)
        parcel.writeInt(determinant_rank_id)
        parcel.writeInt(touchpoint_question_id)
        relations.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SliderOption> {
        override fun createFromParcel(parcel: Parcel): SliderOption {
            return SliderOption(parcel)
        }

        override fun newArray(size: Int): Array<SliderOption?> {
            return arrayOfNulls(size)
        }
    }
}
