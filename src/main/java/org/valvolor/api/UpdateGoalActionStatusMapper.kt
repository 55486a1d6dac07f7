/*
 * Unwraps the GoalAction from a successful status update and emits it once. If the status is
 * outside 200..299, it throws a NetworkRequestError describing the request and the error reply.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.GoalActionWrapper
import retrofit2.Response

internal object UpdateGoalActionStatusMapper : Function<Response<GoalActionWrapper>, ObservableSource<GoalAction>> {
    override fun apply(response: Response<GoalActionWrapper>): ObservableSource<GoalAction> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!.goalAction)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        // Because apply throws here, downstream sees an error signal instead of an item for failed
        // status updates.
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
