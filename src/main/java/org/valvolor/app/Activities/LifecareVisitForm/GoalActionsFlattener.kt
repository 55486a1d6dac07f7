/*
 * Turns a list of goal actions into an RxJava Observable that emits them one by one in list order,
 * suited to flatMap.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.GoalAction

object GoalActionsFlattener: Function<List<GoalAction>, ObservableSource<out GoalAction>> {
    /**
     * An empty list gives an Observable that completes without emitting anything.
     */
    override fun apply(goalActions: List<GoalAction>): ObservableSource<out GoalAction> = Observable.fromIterable(goalActions)
}
