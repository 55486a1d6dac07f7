/*
 * Gson wrapper whose goals array becomes a list of BHGoal. The list remains null when the response
 * has no goals key.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BHGoalResponse {
        @SerializedName("goals")
        @Expose
        private List<BHGoal> goals = null;

        public List<BHGoal> getGoals() {
            return goals;
        }

        public void setGoals(List<BHGoal> goals) {
            this.goals = goals;
        }
}
