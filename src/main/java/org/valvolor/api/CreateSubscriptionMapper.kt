/*
 * Passes the PaymentSubscriptionsWrapper of a successful response through unchanged as a one-item
 * Observable; a non-2xx status throws CreateSubscriptionError instead.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.PaymentSubscriptionsWrapper

internal object CreateSubscriptionMapper : Function<retrofit2.Response<PaymentSubscriptionsWrapper>, ObservableSource<out PaymentSubscriptionsWrapper>> {

    override fun apply(t: retrofit2.Response<PaymentSubscriptionsWrapper>): ObservableSource<out PaymentSubscriptionsWrapper> {
        if (t.isSuccessful) {
            return Observable.just(t.body()!!)
        } else {
            // Produces "Method: " plus the HTTP method and the full URL, query string included,
            // for example "Method: POST " followed by that URL.
            val url = "Method: " + t.raw().request.method + " " + t.raw().request.url
            val requestLog = RequestBodyLogger(t.raw().request).parseParams()
            throw CreateSubscriptionError(t, requestLog, url, t.errorBody()!!, t.code(), requestLog, url)
        }
    }

}
