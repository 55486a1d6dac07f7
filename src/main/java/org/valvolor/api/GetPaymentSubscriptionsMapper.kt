/*
 * Unwraps a successful Retrofit response into a single-emission Observable of the subscriptions
 * wrapper. On a non-2xx status it throws a NetworkRequestError describing the failed call.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PaymentSubscriptionsWrapper
import retrofit2.Response

internal object GetPaymentSubscriptionsMapper: Function<Response<PaymentSubscriptionsWrapper>, ObservableSource<out PaymentSubscriptionsWrapper>> {
    override fun apply(response: Response<PaymentSubscriptionsWrapper>): ObservableSource<out PaymentSubscriptionsWrapper> {
        return when (response.isSuccessful) {
            true -> Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                // Builds a line such as "Method: GET " followed by the full request URL, so the
                // error names the call that failed.
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
