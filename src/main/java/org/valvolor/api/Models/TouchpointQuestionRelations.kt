/*
 * Holds a question's slider options and writes them to a Parcel by hand, as a size prefix followed
 * by each option in list order.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

data class TouchpointQuestionRelations(
    val slider_options: List<SliderOption>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TouchpointQuestionRelations> {
            override fun createFromParcel(parcel: Parcel): TouchpointQuestionRelations {
                // This count is the one written first by writeToParcel, and it also presizes the
                // list.
                val size = parcel.readInt()
                val list = ArrayList<SliderOption>(size)
                repeat(size) {
                    list.add(SliderOption.CREATOR.createFromParcel(parcel))
                }
                // This always builds an ArrayList, so TouchpointQuestion can cast slider_options
                // back to ArrayList after unparceling.
                return TouchpointQuestionRelations(list)
            }

            override fun newArray(size: Int): Array<TouchpointQuestionRelations?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(slider_options.size)
        slider_options.forEach { option ->
            option.writeToParcel(parcel, 0)
        }
    }
}
