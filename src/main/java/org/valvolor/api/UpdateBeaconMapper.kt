/*
 * Maps a beacon update response to an Observable of the ReplacementBeacon it returns. Non-2xx
 * responses throw a NetworkRequestError that records the error body, status code and request
 * details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ReplacementBeacon
import retrofit2.Response

internal object UpdateBeaconMapper : Function<Response<ReplacementBeacon>, ObservableSource<ReplacementBeacon>> {
    override fun apply(response: Response<ReplacementBeacon>): ObservableSource<ReplacementBeacon> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        // The object expression with an empty body instantiates an anonymous subclass of
        // NetworkRequestError.
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
