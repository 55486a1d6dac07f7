/*
 * Unwraps a JSON body whose single goal action sits under the "goal_action" key, for Gson to fill.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class GoalActionWrapper {

    @SerializedName("goal_action")
    private GoalAction goalAction;

    public GoalAction getGoalAction() {
        return goalAction;
    }

    public void setGoalAction(GoalAction goalAction) {
        this.goalAction = goalAction;
    }
}
