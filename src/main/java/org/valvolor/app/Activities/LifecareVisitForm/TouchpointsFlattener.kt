/*
 * Turns a list of touchpoints into an RxJava Observable that emits each touchpoint in order,
 * suited to flatMap.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.Touchpoint

object TouchpointsFlattener: Function<List<Touchpoint>, ObservableSource<out Touchpoint>> {
    /**
     * An empty list gives an Observable that completes without emitting.
     */
    override fun apply(tpArray: List<Touchpoint>): ObservableSource<out Touchpoint> = Observable.fromIterable(tpArray)
}
