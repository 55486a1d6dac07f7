/*
 * Emits the PaymentMethod body of a successful Retrofit response. Otherwise it throws
 * DeletePaymentMethodError with the error body, the status code, the parsed request parameters and
 * the method-plus-URL text.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.PaymentMethod

internal object DeletePaymentMethodMapper : Function<retrofit2.Response<PaymentMethod>, ObservableSource<out PaymentMethod?>> {

    override fun apply(t: retrofit2.Response<PaymentMethod>): ObservableSource<out PaymentMethod?> {
        if (t.isSuccessful) {
            // A success without a body, such as 204, makes !! throw NullPointerException.
            return Observable.just(t.body()!!)
        } else {
            val url = "Method: " + t.raw().request.method + " " + t.raw().request.url
            val requestLog = RequestBodyLogger(t.raw().request).parseParams()
            throw DeletePaymentMethodError(t, requestLog, url, t.errorBody()!!, t.code(), requestLog, url)
        }
    }

}
