/*
 * Passes a successful subscription response body through unchanged as a one-item Observable. Any
 * non-2xx response becomes a NetworkRequestError with the status code, error body,
 * RequestBodyLogger summary and method-and-URL string, thrown so that flatMap reports it as
 * onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PaymentSubscriptionsWrapper
import retrofit2.Response

internal object UpdateSubscriptionMapper :
    Function<Response<PaymentSubscriptionsWrapper>, ObservableSource<out PaymentSubscriptionsWrapper>> {
    override fun apply(response: Response<PaymentSubscriptionsWrapper>): ObservableSource<out PaymentSubscriptionsWrapper> {
        return if (response.isSuccessful) {
            // isSuccessful covers codes 200 to 299, so a 204 response with no body makes !! throw.
            Observable.just(response.body()!!)
        } else {
            val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!,
                    response.code(),
                    requestLog,
                    url) {}
        }
    }

}
