/*
 * Extracts the needs list from a successful Retrofit ActiveNeedsResponse and emits it once, and on
 * an unsuccessful status throws a NetworkRequestError with the error body, code, request log and
 * request line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ActiveNeedsResponse
import org.valvolor.api.Models.Need
import retrofit2.Response

internal object GetNeedsForHolderMapper : Function<Response<ActiveNeedsResponse>, ObservableSource<out List<Need>>> {
    override fun apply(response: Response<ActiveNeedsResponse>): ObservableSource<out List<Need>> {
        if (response.isSuccessful) {
            // An empty needs list is still emitted as one item, so subscribers see onNext and then
            // onComplete.
            return Observable.just(response.body()!!.needs)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
