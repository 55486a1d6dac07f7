/*
 * Turns one list of touchpoint answers into an RxJava Observable that emits each answer in list
 * order, suited to flatMap.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.TouchpointAnswer

object TouchpointAnswersFlattener: Function<ArrayList<TouchpointAnswer>, ObservableSource<out TouchpointAnswer>> {
    /**
     * An empty answer list gives an Observable that completes at once.
     */
    override fun apply(tpAnswers: ArrayList<TouchpointAnswer>): ObservableSource<out TouchpointAnswer> = Observable.fromIterable(tpAnswers)
}
