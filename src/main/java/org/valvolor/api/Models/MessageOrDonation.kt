/*
 * Holds an optional donation and an optional message. getBeaconHolder takes the message's beacon
 * holder first, then the donation's, and otherwise returns null.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class MessageOrDonation (
    @SerializedName("donation")
    val donation: Payment?,
    @SerializedName("message")
    val message: Encouragement?
) {
    fun getBeaconHolder(): BeaconHolder? =
        (message?.beaconHolder ?: donation?.beaconHolder)
}
