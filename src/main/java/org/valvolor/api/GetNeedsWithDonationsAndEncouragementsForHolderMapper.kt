package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ActiveNeedsResponse
import org.valvolor.api.Models.Need
import retrofit2.Response

/**
 * Handles ActiveNeedsResponse exactly as GetNeedsForHolderMapper does; a change here does not reach
 * callers of the other object.
 */
internal object GetNeedsWithDonationsAndEncouragementsForHolderMapper : Function<Response<ActiveNeedsResponse>, ObservableSource<out List<Need>>> {
    override fun apply(response: Response<ActiveNeedsResponse>): ObservableSource<out List<Need>> {
        if (response.isSuccessful) {
            // Emits needs once, even when the list is empty.
            return Observable.just(response.body()!!.needs)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
