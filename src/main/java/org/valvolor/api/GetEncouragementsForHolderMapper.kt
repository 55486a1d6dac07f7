/*
 * Passes a successful encouragements response through as the full wrapper in a one-item
 * Observable. A failed one is reported by throwing a NetworkRequestError with the body, code,
 * request log and method-plus-URL line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.EncouragementsWrapper
import retrofit2.Response

internal object GetEncouragementsForHolderMapper : Function<Response<EncouragementsWrapper>, ObservableSource<out EncouragementsWrapper>> {
    override fun apply(response: Response<EncouragementsWrapper>): ObservableSource<out EncouragementsWrapper> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            // Reads the request attached to the raw response, so the log matches the call that
            // failed.
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
