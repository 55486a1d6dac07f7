/*
 * Holds one page of newsfeed beacon redemptions together with its page number and page size, as
 * parsed from JSON.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedBeaconRedemptions (
        @SerializedName("page")
        val page: Int,
        @SerializedName("per_page")
        val perPage: Int,
        @SerializedName("beacon_redemptions")
        val beaconRedemptions: List<NewsfeedBeaconRedemption>
)
