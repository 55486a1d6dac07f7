/*
 * Models one impact story read from JSON, with its text, string timestamps, visit count and
 * optional sub-quote, image and links.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * Only subQuote, image and links are declared nullable, but Gson can still leave other fields null
 * when the JSON omits them.
 */
data class NewsfeedImpactStory(
    @SerializedName("outcome_recap")
    val outcomeRecap : String,
    @SerializedName("created_at")
    val createdAt : String,
    @SerializedName("updated_at")
    val updatedAt : String,
    @SerializedName("quote")
    val quote : String,
    @SerializedName("sub_quote")
    val subQuote : String?,
    @SerializedName("money_received_on_beacon")
    val moneyReceivedOnBeacon : String,
    @SerializedName("number_of_lifecare_visits")
    val numberOfLifecareVisits : Int,
    @SerializedName("name")
    val name : String,
    @SerializedName("image")
    val image : String?,
    @SerializedName("links")
    val links: List<ImpactStoryLinks>?
){
    companion object {
        const val NAME_WITHHELD = "name_withheld"
    }
}
