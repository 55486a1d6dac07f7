/*
 * Unwraps the created BHGoal from a successful goal submission and emits it once, or throws
 * SubmitNewGoalError built from the error body, status code and a request description.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.GoalWrapper

internal object SubmitNewGoalMapper : Function<Response<GoalWrapper>, ObservableSource<out BHGoal>> {
    override fun apply(response: Response<GoalWrapper>): ObservableSource<out BHGoal> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!.goal)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // requestLog goes into requestLog and requestParams, paramString into url and requestUrl.
        throw SubmitNewGoalError(response, requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString)
    }
}
