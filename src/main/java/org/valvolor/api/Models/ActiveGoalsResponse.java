/*
 * Gson wrapper for a response whose goal_actions array becomes a list of GoalAction. The list
 * stays null when the key is absent, because nothing else assigns it.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveGoalsResponse {
    @SerializedName("goal_actions")
    @Expose
    private List<GoalAction> goalActions = null;

    public List<GoalAction> getGoalActions() {
        return goalActions;
    }

    public void setGoalActions(List<GoalAction> goalActions) {
        this.goalActions = goalActions;
    }
}
