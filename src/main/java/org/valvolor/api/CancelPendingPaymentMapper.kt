/*
 * Unwraps a Retrofit response: a 2xx status emits its body as a one-item Observable, and any other
 * status throws CancelPendingPaymentError built from the error body, status code and a description
 * of the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object CancelPendingPaymentMapper : Function<retrofit2.Response<Any>, ObservableSource<out Any?>> {

    override fun apply(response: retrofit2.Response<Any>): ObservableSource<out Any> {
        if (response.isSuccessful) {
            // A success with no body, such as 204, makes !! throw NullPointerException instead of
            // emitting.
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw CancelPendingPaymentError(response, requestLog, url, response.errorBody()!!, response.code(), requestLog, url)
        }
    }

}
