/*
 * One page of NewsfeedPayment entries as Gson reads it: the list comes from the JSON key
 * beacon_donations, alongside page and per_page.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedPaymentResponse(@SerializedName("page") val page: Int,
                                   @SerializedName("per_page") val perPage: Int,
                                   @SerializedName("beacon_donations") val beaconDonations: List<NewsfeedPayment>)
