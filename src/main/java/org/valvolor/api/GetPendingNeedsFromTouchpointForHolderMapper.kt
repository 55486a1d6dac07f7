/*
 * Emits only the needs list taken from a successful response's body and drops the rest of the
 * wrapper. A non-2xx status instead throws a NetworkRequestError with request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ActiveNeedsResponse
import org.valvolor.api.Models.Need
import retrofit2.Response

internal object GetPendingNeedsFromTouchpointForHolderMapper: Function<Response<ActiveNeedsResponse>, ObservableSource<out List<Need>>> {
    override fun apply(response: Response<ActiveNeedsResponse>): ObservableSource<out List<Need>> {
        return when (response.isSuccessful) {
            true ->  Observable.just(response.body()!!.needs)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                // The anonymous subclass is thrown from apply, so an RxJava operator that calls
                // this function passes it downstream as an error.
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
