/*
 * Unwraps the pending_payments JSON array into a list of PendingPayment.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class PendingPaymentsWrapper(
        @SerializedName("pending_payments") val pendingPayments: List<PendingPayment>
)
