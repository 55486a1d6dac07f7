/*
 * Maps a Retrofit active-goals response to an RxJava source, emitting the body's goalActions list
 * once on success and otherwise throwing a NetworkRequestError carrying the error body, status
 * code, request log and method-and-URL text.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ActiveGoalsResponse
import org.valvolor.api.Models.GoalAction
import retrofit2.Response

internal object GetGoalActionsForHolderMapper : Function<Response<ActiveGoalsResponse>, ObservableSource<out List<GoalAction>>> {
    override fun apply(response: Response<ActiveGoalsResponse>): ObservableSource<out List<GoalAction>> {
        if (response.isSuccessful) {
            // The !! requires a successful response to carry a body, so a null body throws here
            // instead of emitting.
            return Observable.just(response.body()!!.goalActions)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
