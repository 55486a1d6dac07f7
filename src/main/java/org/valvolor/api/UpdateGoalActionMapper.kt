/*
 * Converts a goal action update response into an Observable of the GoalAction inside its wrapper.
 * Failures throw a NetworkRequestError assembled from the raw request, its logged parameters, the
 * error body and status code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.GoalActionWrapper
import retrofit2.Response

internal object UpdateGoalActionMapper : Function<Response<GoalActionWrapper>, ObservableSource<GoalAction>> {
    override fun apply(response: Response<GoalActionWrapper>): ObservableSource<GoalAction> {
        if (response.isSuccessful)
            // Only the wrapper's goalAction field is emitted. A null body makes the !! throw a
            // NullPointerException before the field is read.
            return Observable.just(response.body()!!.goalAction)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
