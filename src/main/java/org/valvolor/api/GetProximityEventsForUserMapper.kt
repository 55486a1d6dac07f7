/*
 * Forwards the proximity-events body of a 2xx response as the sole item of an Observable. Any
 * other status raises a NetworkRequestError with the error body, code, parsed request parameters
 * and request line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ProximityEventsApiResponse
import retrofit2.Response

internal object GetProximityEventsForUserMapper: Function<Response<ProximityEventsApiResponse>, ObservableSource<out ProximityEventsApiResponse>> {
    override fun apply(response: Response<ProximityEventsApiResponse>): ObservableSource<out ProximityEventsApiResponse> {
        return when (response.isSuccessful) {
            true -> Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                // For a POST this reads "Method: POST " followed by the URL, including any query
                // string.
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
