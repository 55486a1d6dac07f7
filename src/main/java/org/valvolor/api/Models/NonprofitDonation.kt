/*
 * Donation amount and target organization, passed between Android components as a Parcelable; the
 * defaults 0 and -1 describe an empty donation.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable

data class NonprofitDonation( val amount: Float = 0f, val organizationId: Int = -1): Parcelable {

    /**
     * True only for a strictly positive amount, so the default 0 and any negative value count as
     * no donation.
     */
    fun hasAmount(): Boolean {
        return amount > 0
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the Float then the Int; createFromParcel must read them in this same order.
        dest.let {
            it.writeFloat(this.amount)
            it.writeInt(this.organizationId)
        }
    }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NonprofitDonation> = object : Parcelable.Creator<NonprofitDonation> {
                override fun createFromParcel(source: Parcel): NonprofitDonation = NonprofitDonation(
                        source.readFloat(),
                        source.readInt()
                )
                override fun newArray(size: Int): Array<NonprofitDonation?> = arrayOfNulls(size)

            }
    }
}
