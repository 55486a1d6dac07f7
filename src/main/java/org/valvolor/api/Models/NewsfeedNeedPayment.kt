/*
 * Holds one donation toward a need, filled by Gson from the listed JSON keys or built locally from
 * a Payment, and passable between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor form a round trip that depends on both using the same field order. The nested
 * amounts object is written and read through NewsfeedTransactionAmount's own parcel code.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class NewsfeedNeedPayment(@SerializedName("id") val id: Int,
                               @SerializedName("user_id") val userId: Int,
                               @SerializedName("homeless_id") val homelessId: Int,
                               @SerializedName("type") val type: String,
                               @SerializedName("date") val date: Date,
                               @SerializedName("token") val token: String = "",
                               @SerializedName("amounts") val amounts: NewsfeedTransactionAmount,
                               @SerializedName("need_id") val needId: Int): Parcelable {
    companion object {

        /**
         * Builds a record from a Payment. The give, match, fee and charged amounts are each
         * converted to Double, and the payment type is turned into its text form.
         */
        fun constructFromPayment(payment: Payment, needId: Int): NewsfeedNeedPayment {
            val userId = payment.userId
            val homelessId = payment.homelessId
            val type = payment.getPaymentType().toString()
            val date = payment.date
            val amount = NewsfeedTransactionAmount(payment.giveAmount.toDouble(), payment.matchAmount.toDouble(), payment.feeAmount.toDouble(), payment.charged.toDouble())

            // The id is fixed at -1 and the token is left empty. Only the user id, homeless id,
            // type, date, amounts and the given needId come from the arguments.
            return NewsfeedNeedPayment(-1, userId, homelessId,type, date, "", amount, needId)
        }

        @JvmField val CREATOR: Parcelable.Creator<NewsfeedNeedPayment> = object : Parcelable.Creator<NewsfeedNeedPayment> {
            override fun createFromParcel(source: Parcel): NewsfeedNeedPayment = NewsfeedNeedPayment(source)
            override fun newArray(size: Int): Array<NewsfeedNeedPayment?> = arrayOfNulls(size)

        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one side must
     * be made on the other too, or later fields are misread. If a null string was written, the !!
     * on readString throws.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readSerializable() as Date,
            source.readString()!!,
            NewsfeedTransactionAmount.CREATOR.createFromParcel(source),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(userId)
        dest.writeInt(homelessId)
        dest.writeString(type)
        dest.writeSerializable(date)
        dest.writeString(token)
        // The amounts are written inline at this position, so the reader must call
        // NewsfeedTransactionAmount.CREATOR at the same point, between the token and needId.
        amounts.writeToParcel(dest, 0)
        dest.writeInt(needId)
    }
}
