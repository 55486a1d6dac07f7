/*
 * Wraps a single DeterminantRank so it can travel inside a SliderOption parcel; its parcel form is
 * just the rank's own form, with nothing added.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

data class SliderOptionRelations(
    val determinant_rank: DeterminantRank
) : Parcelable {
    /**
     * Reads the rank at the current parcel position, so it must run exactly where writeToParcel
     * wrote it.
     */
    constructor(parcel: Parcel) : this(
            DeterminantRank.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        determinant_rank.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SliderOptionRelations> {
        override fun createFromParcel(parcel: Parcel): SliderOptionRelations {
            return SliderOptionRelations(parcel)
        }

        override fun newArray(size: Int): Array<SliderOptionRelations?> {
            return arrayOfNulls(size)
        }
    }
}
