/*
 * Holds one redemption history record parsed with Gson, mapping snake_case JSON keys such as
 * user_id and homeless_id onto camelCase properties, including a nested amounts object.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName
import java.util.Date

data class RedemptionHistoryItem(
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
    @SerializedName("amounts")
    val amounts: NewsfeedTransactionAmount,
)
