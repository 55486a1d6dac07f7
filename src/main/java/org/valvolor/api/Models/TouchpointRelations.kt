/*
 * Wraps a touchpoint's list of answers and writes it to and reads it from an Android Parcel by
 * hand, as a count followed by each answer.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class TouchpointRelations(
    @SerializedName("touchpoint_answers") var touchpointAnswers: List<TouchpointAnswer>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TouchpointRelations> {
            // Mirrors writeToParcel: it reads the count first, then exactly that many answers
            // through the creator from parcelableCreator, so any change to the write order breaks
            // reading.
            override fun createFromParcel(parcel: Parcel): TouchpointRelations {
                val size = parcel.readInt()
                val list = ArrayList<TouchpointAnswer>(size)
                repeat(size) {
                    list.add(parcelableCreator<TouchpointAnswer>().createFromParcel(parcel))
                }
                return TouchpointRelations(list)
            }

            override fun newArray(size: Int): Array<TouchpointRelations?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Each answer gets flags 0 rather than the caller's flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(touchpointAnswers.size)
        touchpointAnswers.forEach { answer ->
            answer.writeToParcel(parcel, 0)
        }
    }
}
