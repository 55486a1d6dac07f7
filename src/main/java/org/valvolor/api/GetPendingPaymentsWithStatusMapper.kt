/*
 * Emits the pending-payments wrapper from a 2xx Retrofit response as the only item of an
 * Observable. Otherwise it throws a NetworkRequestError built from the failed call's error body,
 * status code, request parameters and method line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PendingPaymentsWrapper
import retrofit2.Response

/**
 * Same types and handling as GetPendingPaymentsMapper; only the object that is referenced
 * differs.
 */
internal object GetPendingPaymentsWithStatusMapper: Function<Response<PendingPaymentsWrapper>, ObservableSource<out PendingPaymentsWrapper>> {
    override fun apply(response: Response<PendingPaymentsWrapper>): ObservableSource<out PendingPaymentsWrapper> {
        return when (response.isSuccessful) {
            // Only statuses 200 to 299 count as successful here, so a 3xx or 4xx reply goes to the
            // error branch.
            true -> Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
