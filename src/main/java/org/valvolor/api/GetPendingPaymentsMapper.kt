/*
 * Passes a successful response's pending-payments wrapper on as a one-item Observable. For a
 * non-2xx status it puts the request's logged parameters and its method plus URL into a thrown
 * NetworkRequestError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PendingPaymentsWrapper
import retrofit2.Response

internal object GetPendingPaymentsMapper: Function<Response<PendingPaymentsWrapper>, ObservableSource<out PendingPaymentsWrapper>> {
    override fun apply(response: Response<PendingPaymentsWrapper>): ObservableSource<out PendingPaymentsWrapper> {
        return when (response.isSuccessful) {
            true -> Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                // RequestBodyLogger is given the request that produced this reply, not the reply
                // itself.
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
