/*
 * Maps a Retrofit MatchDetailResponse to an Observable that emits the body once, or throws a
 * NetworkRequestError built from the failed response's error body, code, request log and
 * method-and-URL string.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.MatchDetailResponse
import retrofit2.Response

internal object GetMatchMapper : Function<Response<MatchDetailResponse>, ObservableSource<out MatchDetailResponse>> {
    override fun apply(response: Response<MatchDetailResponse>): ObservableSource<out MatchDetailResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        // The empty object body creates an instance of an unnamed subclass, and errorBody()!!
        // needs a non-null error body.
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
