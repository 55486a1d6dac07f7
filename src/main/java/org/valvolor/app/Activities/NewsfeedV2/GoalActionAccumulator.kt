/*
 * Reducer for RxJava reduce or scan: appends each incoming GoalAction to the running list and
 * returns that list.
 */
package org.valvolor.app.Activities.NewsfeedV2

import io.reactivex.functions.BiFunction

import org.valvolor.api.Models.GoalAction

internal object GoalActionAccumulator :
        BiFunction<ArrayList<GoalAction>, GoalAction, ArrayList<GoalAction>> {
    override fun apply(goals: ArrayList<GoalAction>, goalAction: GoalAction): ArrayList<GoalAction> {
        // The seed list is changed in place rather than copied.
        goals.add(goalAction)
        return goals
    }
}
