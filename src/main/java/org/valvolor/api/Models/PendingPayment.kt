package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A gift staked on a goal action, charged to paymentMethod once the action is completed.
 */
@Parcelize
data class PendingPayment(
    @SerializedName("id") var id: Int = -1,
    @SerializedName("amount") var amount: Float = 0f,
    @SerializedName("beacon_id") var beaconId: String = "",
    @SerializedName("goal_action") var goalAction: GoalAction = GoalAction(),
    @SerializedName("payment_method") var paymentMethod: PaymentMethod = PaymentMethod(),
    @SerializedName("payment") var payment: Payment = Payment()
) : Parcelable
