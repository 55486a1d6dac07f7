/*
 * Unwraps the created GoalAction from its wrapper on success, so subscribers never see
 * GoalActionWrapper; on any other status it throws SubmitNewGoalActionError describing the request
 * taken from the raw OkHttp response.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.GoalActionWrapper

internal object SubmitNewGoalActionMapper : Function<Response<GoalActionWrapper>, ObservableSource<out GoalAction>> {
    override fun apply(response: Response<GoalActionWrapper>): ObservableSource<out GoalAction> {
        if (response.isSuccessful) {
            // !! throws NullPointerException if a successful response has no body.
            return Observable.just(response.body()!!.goalAction)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // requestLog doubles as requestParams and paramString doubles as requestUrl.
        throw SubmitNewGoalActionError(
            response,
            requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString
        )
    }
}
