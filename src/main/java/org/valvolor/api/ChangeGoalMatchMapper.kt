/*
 * Turns a Retrofit response into an Observable of the GoalAction inside its GoalActionWrapper.
 * When the status is outside 2xx, it throws ChangeGoalMatchError carrying the error body, the
 * status and the request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.GoalActionWrapper

internal object ChangeGoalMatchMapper : Function<retrofit2.Response<GoalActionWrapper>, ObservableSource<out GoalAction?>> {

    override fun apply(response: retrofit2.Response<GoalActionWrapper>): ObservableSource<out GoalAction> {
        if (response.isSuccessful) {
            val goalMatch = response.body()!!
            return Observable.just(goalMatch.goalAction)
        } else {
            // The text is "Method: " followed by the HTTP method, a space and the full request
            // URL, and it serves as both url and errorUrl.
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw ChangeGoalMatchError(response, requestLog, url, response.errorBody()!!, response.code(), requestLog, url)
        }
    }

}
