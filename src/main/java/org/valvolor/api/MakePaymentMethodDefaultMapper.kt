/*
 * Emits the PaymentMethod body returned when setting a default payment method succeeds. Failure
 * statuses are thrown as NetworkRequestError with the code and error body.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PaymentMethod
import retrofit2.Response

internal object MakePaymentMethodDefaultMapper : Function<Response<PaymentMethod>, ObservableSource<out PaymentMethod>> {
    override fun apply(response: Response<PaymentMethod>): ObservableSource<out PaymentMethod> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Thrown inside apply, so it ends the stream with an error rather than emitting a
            // value.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
