/*
 * Holds an id, two optional strings and two optional recent records, either of which can supply a
 * BeaconHolder.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class FollowedHolder(
    @SerializedName("live_at") val liveAt: String?,
    @SerializedName("id") val id: String,
    @SerializedName("birthday") val birthday: String?,
    @SerializedName("most_recent_transaction") val mostRecentTransaction: Transaction?,
    @SerializedName("most_recent_message_or_donation") val mostRecentMessageOrDonation: MessageOrDonation?
)
{
    /**
     * The transaction's holder wins, and the message-or-donation record is tried only when that is
     * null or gives none.
     */
    fun getBeaconHolder(): BeaconHolder?
    {
        mostRecentTransaction?.getBeaconHolder()?.let {
            return it
        }

        mostRecentMessageOrDonation?.getBeaconHolder()?.let {
            return it
        }

        return null;
    }
}
