/*
 * Maps one newsfeed beacon redemption from JSON, with its ids, type, date, token and amounts. The
 * service description and relations may be absent.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Gson fills fields reflectively, so a missing JSON key can still leave a non-null Kotlin field
 * null.
 */
data class NewsfeedBeaconRedemption (
        @SerializedName("id")
        val id: Int,
        @SerializedName("user_id")
        val userId: Int,
        @SerializedName("homeless_id")
        val homelessId: Int,
        @SerializedName("description")
        val description: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("date")
        val date: Date,
        @SerializedName("token")
        val token: String,
        @SerializedName("amounts")
        val amounts: NewsfeedTransactionAmount,
        @SerializedName("service_description")
        val serviceDescription: String?,
        @SerializedName("relations")
        val relations: NewsfeedTransactionRelations?
)
