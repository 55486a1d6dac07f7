package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

//Data type for getting beacon redemption history for a user.
data class RedemptionHistory(
        @SerializedName("beacon_redemptions") val beaconRedemptionsList: List<RedemptionHistoryItem>
)
