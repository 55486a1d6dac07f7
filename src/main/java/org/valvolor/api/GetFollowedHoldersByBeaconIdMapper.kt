/*
 * Maps the followed-holders-by-beacon response. A successful status yields the whole tab wrapper
 * as a single emission. A failure becomes a thrown NetworkRequestError holding the error body,
 * code, request log and URL line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolderWrapperArrayForTabs
import retrofit2.Response

internal object GetFollowedHoldersByBeaconIdMapper : Function<Response<BeaconHolderWrapperArrayForTabs>, ObservableSource<out BeaconHolderWrapperArrayForTabs>> {
    override fun apply(response: Response<BeaconHolderWrapperArrayForTabs>): ObservableSource<out BeaconHolderWrapperArrayForTabs> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            // raw() exposes the OkHttp response, and its request gives the HTTP method and full
            // URL for this line.
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
