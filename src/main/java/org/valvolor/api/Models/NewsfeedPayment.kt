/*
 * One donation entry in the newsfeed as Gson reads it from JSON, with its amounts and related
 * records nested as their own objects. Unlike NewsfeedNeedPayment, it is not Parcelable and its
 * token has no default. paymentSubscription is the only field typed as nullable.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName
import java.util.Date

data class NewsfeedPayment(@SerializedName("id") val id: Int,
                           @SerializedName("user_id") val userId: Int,
                           @SerializedName("homeless_id") val homelessId: Int,
                           @SerializedName("type") val type: String,
                           @SerializedName("date") val date: Date,
                           @SerializedName("token") val token: String,
                           @SerializedName("amounts") val amounts: NewsfeedTransactionAmount,
                           @SerializedName("relations") val relations: NewsfeedTransactionRelations,
                           @SerializedName("payment_subscription") val paymentSubscription: PaymentSubscriptionTag?)
