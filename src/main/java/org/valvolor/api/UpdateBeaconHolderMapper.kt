/*
 * Emits the updated BeaconHolder from a successful Retrofit response. An unsuccessful one becomes
 * a thrown NetworkRequestError holding the error body, HTTP status, request log and
 * method-plus-URL string.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolder
import retrofit2.Response

internal object UpdateBeaconHolderMapper : Function<Response<BeaconHolder>, ObservableSource<BeaconHolder>> {
    override fun apply(response: Response<BeaconHolder>): ObservableSource<BeaconHolder> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        // Retrofit gives unsuccessful responses a non-null errorBody(), and this line is reached
        // only for those.
        val body = response.errorBody()!!
        val code = response.code()
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
