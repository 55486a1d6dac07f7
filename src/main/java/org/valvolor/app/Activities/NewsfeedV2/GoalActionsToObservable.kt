/*
 * Turns one list of GoalActions into an Observable that emits its elements in order, suitable for
 * flatMap; an empty list completes at once.
 */
package org.valvolor.app.Activities.NewsfeedV2

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.GoalAction

internal object GoalActionsToObservable :
        Function<List<GoalAction>, ObservableSource<GoalAction>> {
    override fun apply(list: List<GoalAction>): ObservableSource<GoalAction> {
        return Observable.fromIterable(list)
    }
}
