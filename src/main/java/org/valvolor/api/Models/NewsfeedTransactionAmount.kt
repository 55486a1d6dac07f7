/*
 * Holds the four money figures of a newsfeed transaction. They are read from JSON through the
 * serialized names and passed between Android components as a Parcelable.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NewsfeedTransactionAmount(
        @SerializedName("given") val given: Double,
        @SerializedName("matched") val matched: Double,
        @SerializedName("fee") val fee: Double,
        @SerializedName("charged") val charged: Double
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // The doubles are written in constructor order, and createFromParcel reads them back in
        // that same order, so reordering only one side would silently swap the values.
        dest.let {
            it.writeDouble(this.given)
            it.writeDouble(this.matched)
            it.writeDouble(this.fee)
            it.writeDouble(this.charged)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsfeedTransactionAmount> = object : Parcelable.Creator<NewsfeedTransactionAmount> {
            // Reads are positional: the first double becomes given, then matched, fee and charged,
            // mirroring writeToParcel.
            override fun createFromParcel(source: Parcel): NewsfeedTransactionAmount = NewsfeedTransactionAmount(
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble()
            )
            override fun newArray(size: Int): Array<NewsfeedTransactionAmount?> = arrayOfNulls(size)

        }
    }
}
