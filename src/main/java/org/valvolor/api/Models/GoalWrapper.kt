/*
 * Gson wrapper that reads a BHGoal from the JSON "goal" key.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class GoalWrapper(
    @SerializedName("goal")
    val goal: BHGoal
)
