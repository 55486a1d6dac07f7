/*
 * Reduction step for an RxJava reduce or collect over a stream of goal actions, which appends each
 * action to one running list.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.functions.BiFunction

import org.valvolor.api.Models.GoalAction

object GoalActionAdder: BiFunction<ArrayList<GoalAction>, GoalAction, ArrayList<GoalAction>> {
    override fun apply(partialActions: ArrayList<GoalAction>, action: GoalAction): ArrayList<GoalAction> {
        // The list passed in is changed in place and returned, so the seed list itself collects
        // the actions.
        partialActions.add(action)
        return partialActions
    }
}
