/*
 * Emits the Payment from a successful response once. A non-successful status throws a
 * NetworkRequestError describing the failed request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Payment
import retrofit2.Response

internal object MakePaymentMapper : Function<Response<Payment>, ObservableSource<out Payment>> {
    override fun apply(response: Response<Payment>): ObservableSource<out Payment> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // The request parameters come from RequestBodyLogger.parseParams on the raw request,
            // so the error shows what was sent.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
