/*
 * Converts a Retrofit BHGoalResponse into an Observable that emits the goals list once and
 * completes, while a non-2xx response throws a NetworkRequestError holding the error body, code,
 * request log and request line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.BHGoalResponse
import retrofit2.Response

internal object GetGoalsForHolderMapper : Function<Response<BHGoalResponse>, ObservableSource<out List<BHGoal>>> {
    override fun apply(response: Response<BHGoalResponse>): ObservableSource<out List<BHGoal>> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!.goals)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
