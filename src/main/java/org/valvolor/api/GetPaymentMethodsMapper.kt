/*
 * Turns a Retrofit response holding payment methods into a one-item Observable of the list when
 * the status is 2xx. Any other status throws a NetworkRequestError carrying the error body, the
 * code and a log of the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PaymentMethod
import retrofit2.Response

internal object GetPaymentMethodsMapper: Function<Response<List<PaymentMethod>>, ObservableSource<out List<PaymentMethod>>> {
    override fun apply(response: Response<List<PaymentMethod>>): ObservableSource<out List<PaymentMethod>> {
        return when (response.isSuccessful) {
            // If body() is null, as with a 204 reply, the !! throws a NullPointerException instead
            // of emitting.
            true ->  Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
