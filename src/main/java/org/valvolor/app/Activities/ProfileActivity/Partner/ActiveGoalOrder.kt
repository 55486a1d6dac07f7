/*
 * Orders goal-list entries so that GoalActions come before any other items, and matchable actions
 * come before non-matchable ones; null or non-action entries rank last.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.GoalAction

internal object ActiveGoalOrder : Comparator<Achievable?> {
    override fun compare(left: Achievable?, right: Achievable?): Int {
        val isLeftAnAction = left is GoalAction
        val isRightAnAction = right is GoalAction
        return if (isLeftAnAction && isRightAnAction) {
            val isLeftMatchable = (left as GoalAction?)!!.isMatchable
            val isRightMatchable = (right as GoalAction?)!!.isMatchable
            // Results for two actions: both matchable 0, only left matchable -1, only right
            // matchable 1, neither 0; for example, matchable against unmatchable gives -1.
            if (isLeftMatchable) {
                if (isRightMatchable) 0 else -1
            }
            else if (isRightMatchable) 1 else 0
        } else if (isLeftAnAction) -1 else if (isRightAnAction) 1 else 0
    }
}
