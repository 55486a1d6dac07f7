/*
 * Unwraps a subscription [Response]. A 2xx code yields the [PaymentSubscriptionsWrapper] body as
 * one item, and any other code throws a [SubscriptionRequestError].
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.PaymentSubscriptionsWrapper

import retrofit2.Response

object GetSubscriptionMapper : Function<Response<PaymentSubscriptionsWrapper>, ObservableSource<out PaymentSubscriptionsWrapper>> {
    override fun apply(response: Response<PaymentSubscriptionsWrapper>): ObservableSource<out PaymentSubscriptionsWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Collects the request's method, its URL and the result of
            // RequestBodyLogger.parseParams, so the thrown error can report which call failed and
            // with what parameters.
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw SubscriptionRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
