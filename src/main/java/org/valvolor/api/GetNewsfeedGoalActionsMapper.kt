/*
 * Unwraps a goal-actions reply for a flatMap chain. A 2xx status gives a single emission of the
 * body. Any other status builds a method-and-URL string plus a request log and throws
 * GetNewsfeedGoalActionsError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedGoalActionsResponse

internal object GetNewsfeedGoalActionsMapper : Function<retrofit2.Response<NewsfeedGoalActionsResponse>, ObservableSource<out NewsfeedGoalActionsResponse>> {
    override fun apply(t: retrofit2.Response<NewsfeedGoalActionsResponse>): ObservableSource<out NewsfeedGoalActionsResponse> {
        if (t.isSuccessful)
            // Observable.just emits the body once and then completes.
            return Observable.just(t.body()!!)

        // For a POST this yields "Method: POST" followed by the full request URL.
        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // The same url string fills both url and requestUrl, and requestLog fills logMessage.
        throw GetNewsfeedGoalActionsError(
                response = t,
                requestLog = requestLog,
                url = url,
                body = t.errorBody()!!,
                code = t.code(),
                logMessage = requestLog,
                requestUrl = url
        )
    }
}
