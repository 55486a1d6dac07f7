/*
 * Passes a successful Retrofit TimelineWrapper body through unchanged as a one-item Observable,
 * and converts any other response into a thrown NetworkRequestError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TimelineWrapper
import retrofit2.Response

/**
 * It has the shape of a flatMap mapper, so the thrown error surfaces as the stream's onError
 * rather than escaping to the caller.
 */
internal object GetHolderTimelineMapper : Function<Response<TimelineWrapper>, ObservableSource<out TimelineWrapper>> {

    override fun apply(response: Response<TimelineWrapper>): ObservableSource<out TimelineWrapper> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
