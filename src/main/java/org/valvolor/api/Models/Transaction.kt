/*
 * Gson-mapped transaction that links a user with an optional payment and an optional touchpoint,
 * and finds the beacon holder attached to either.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class Transaction(
    @SerializedName("name") val name: String,
    @SerializedName("transaction_user") val transactionUser: TransactionUser,
    @SerializedName("payment") val payment: Payment?,
    @SerializedName("touchpoint") val touchpoint: Touchpoint?
) {

    /**
     * The payment takes priority: its beacon holder is returned whenever set, the touchpoint's
     * only otherwise, and null when neither has one.
     */
    fun getBeaconHolder(): BeaconHolder? {
        if (payment != null && payment.beaconHolder != null) {
            return payment.beaconHolder
        }

        if (touchpoint != null && touchpoint.beaconHolder != null) {
            return touchpoint.beaconHolder
        }

        return null
    }
}
