/*
 * Passes the SuccessResponse body of a successful subscribe call on as a one-item Observable. Any
 * status outside 200..299 instead throws a NetworkRequestError with the error body, code, request
 * log and method-plus-URL text.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.SuccessResponse
import retrofit2.Response

internal object SubscribeForNotificationsMapper : Function<Response<SuccessResponse>, ObservableSource<SuccessResponse>> {
    override fun apply(response: Response<SuccessResponse>): ObservableSource<SuccessResponse> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        // Throwing from apply lets the RxJava operator that calls it deliver the failure
        // downstream as onError.
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
