/*
 * Reads a PendingPaymentResponse and emits only its nested pendingPayment once on success. A
 * non-successful status throws a NetworkRequestError with the request method, URL, parameters and
 * error body.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.PendingPaymentResponse
import retrofit2.Response

internal object MakePendingPaymentMapper : Function<Response<PendingPaymentResponse>, ObservableSource<out PendingPayment>> {
    override fun apply(response: Response<PendingPaymentResponse>): ObservableSource<out PendingPayment> {
        return if (response.isSuccessful) {
            // The response type and the emitted type differ: the PendingPaymentResponse wrapper is
            // dropped and its pendingPayment is emitted.
            Observable.just(response.body()!!.pendingPayment)
        } else {
            // Built the same way as the other mappers' errors, from the error body, the code and
            // the request details.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}
        }
    }
}
