/*
 * Recurring payment tag tied to a beacon and a holder, where amount stays a String and startTime
 * is held as a java.util.Date.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

import java.util.Date

data class PaymentSubscriptionTag(
        @SerializedName("id") val id: Int,
        @SerializedName("amount") val amount: String,
        @SerializedName("beacon_id") val beaconId: String,
        @SerializedName("homeless_id") val homelessId: Int,
        @SerializedName("interval") val interval: Int,
        @SerializedName("start_time") val startTime: Date
)
