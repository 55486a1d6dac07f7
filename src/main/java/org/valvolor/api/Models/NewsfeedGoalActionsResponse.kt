/*
 * Holds one page of goal actions along with the page number and page size.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedGoalActionsResponse(
    @SerializedName("page")
    val page: Int,
    @SerializedName("per_page")
    val perPage : Int,
    @SerializedName("goal_actions")
    val goalActions: List<GoalAction>
)
