/*
 * Emits the whole EncouragementWrapper from a successful state update without unwrapping it. For
 * any failed status it throws a NetworkRequestError with the error body, code, request log and
 * method-plus-URL text.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.EncouragementWrapper
import retrofit2.Response

internal object UpdateEncouragementStateMapper : Function<Response<EncouragementWrapper>, ObservableSource<EncouragementWrapper>> {
    override fun apply(response: Response<EncouragementWrapper>): ObservableSource<EncouragementWrapper> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        // This is the HTTP status, outside 200..299 here because isSuccessful was false.
        val code = response.code()
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
