/*
 * Both lists are nullable, since the JSON may omit unfulfilled_needs or goal_stakes.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class Favor(
    @SerializedName("unfulfilled_needs") val unfulfilledNeeds: ArrayList<Need>?,
    @SerializedName("goal_stakes") val goalStakes: ArrayList<GoalAction>?
)
