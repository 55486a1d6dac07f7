/*
 * Holds a rank option parsed by Gson and passed between Android components as a Parcelable. Its
 * parcel holds id, friendly_name and z_index in that order, and CREATOR must read them back in the
 * same order.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DeterminantRank(@SerializedName("id") val id: Int,
                           @SerializedName("friendly_name") val friendly_name: String,
                           @SerializedName("z_index") val z_index: Int) :
                           Parcelable {
    override fun toString(): String {
        // For example, id 3, name "High", z_index 2 gives "3 - High - 2".
        return "$id - $friendly_name - $z_index"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(friendly_name)
        dest.writeInt(z_index)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeterminantRank> {
            override fun createFromParcel(source: Parcel): DeterminantRank {
                // Reads int, string, int, matching the order writeToParcel writes them.
                return DeterminantRank(source.readInt(),
                        source.readString(),
                        source.readInt())
            }

            override fun newArray(size: Int): Array<DeterminantRank?> {
                return arrayOfNulls(size)
            }

        }
    }
}
