/*
 * Unwraps a successful beacon-holder state update into a single-item Observable of BeaconHolder.
 * On failure it throws a NetworkRequestError carrying what was sent and what came back.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolder
import retrofit2.Response

internal object UpdateBeaconHolderStateMapper : Function<Response<BeaconHolder>, ObservableSource<BeaconHolder>> {
    override fun apply(response: Response<BeaconHolder>): ObservableSource<BeaconHolder> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        // RequestBodyLogger gets the raw OkHttp request behind this response, and its
        // parseParams() text becomes the error's request log.
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
