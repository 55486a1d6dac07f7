/*
 * Unwraps a successful Retrofit MatchResponse into a one-shot Observable of the body, and throws a
 * NetworkRequestError for any unsuccessful status.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.MatchResponse
import retrofit2.Response

internal object GetMatchListMapper : Function<Response<MatchResponse>, ObservableSource<out MatchResponse>> {
    override fun apply(response: Response<MatchResponse>): ObservableSource<out MatchResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        // The request log is built from the request attached to the raw OkHttp response, not from
        // the Retrofit call object.
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
