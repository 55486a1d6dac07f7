/*
 * Unwraps a Retrofit ActiveGoalsResponse into an Observable of its goalActions list, and turns any
 * unsuccessful status into a thrown NetworkRequestError instead of an emitted value.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ActiveGoalsResponse
import org.valvolor.api.Models.GoalAction
import retrofit2.Response

internal object GetGoalActionsForHolderWithPendingPaymentsMapper : Function<Response<ActiveGoalsResponse>, ObservableSource<out List<GoalAction>>> {
    override fun apply(response: Response<ActiveGoalsResponse>): ObservableSource<out List<GoalAction>> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!.goalActions)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        // When this mapper feeds flatMap, an error thrown from apply reaches subscribers as
        // onError, and errorBody()!! requires the failed response to have an error body.
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
