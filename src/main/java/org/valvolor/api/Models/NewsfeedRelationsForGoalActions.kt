/*
 * Related records for a goal action: a nullable homeless entry and a mutable list of pending
 * payments.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedRelationsForGoalActions(@SerializedName("homeless") val homeless: BeaconHolder?,
                                           @SerializedName("pending_payments") val pendingPayments: MutableList<PendingPayment>)
