/*
 * Maps a Retrofit response to an Observable of the returned User when the status is 2xx. Otherwise
 * it throws CreatePaymentProfileError with the error body, the code and the request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.User

internal object CreatePaymentProfileMapper : Function<retrofit2.Response<User>, ObservableSource<out User?>> {

    override fun apply(t: retrofit2.Response<User>): ObservableSource<out User?> {
        if (t.isSuccessful) {
            // A null body on a successful response throws NullPointerException here instead of
            // emitting.
            return Observable.just(t.body()!!)
        } else {
            val url = "Method: " + t.raw().request.method + " " + t.raw().request.url
            val requestLog = RequestBodyLogger(t.raw().request).parseParams()
            throw CreatePaymentProfileError(t, requestLog, url, t.errorBody()!!, t.code(), requestLog, url)
        }
    }

}
