/*
 * Emits the saved PaymentMethod for a successful response and otherwise throws
 * SavePaymentMethodError, whose request parameters and URL come from the request OkHttp recorded
 * on the raw response.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.PaymentMethod

internal object SavePaymentMethodMapper : Function<Response<PaymentMethod>, ObservableSource<out PaymentMethod>> {
    override fun apply(response: Response<PaymentMethod>): ObservableSource<out PaymentMethod> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // Argument order: requestLog is given as both requestLog and requestParams, paramString as
        // both url and requestUrl.
        throw SavePaymentMethodError(response, requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString)
    }
}
