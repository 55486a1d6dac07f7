/*
 * Emits the BeaconHolder body of a successful Retrofit response as a single item. On any other
 * status it throws CreateBeaconHolderWithPictureError, built from the error body, the code and a
 * summary of the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.BeaconHolder

internal object CreateBeaconHolderWithPictureMapper : Function<retrofit2.Response<BeaconHolder>, ObservableSource<out BeaconHolder?>> {

    override fun apply(response: retrofit2.Response<BeaconHolder>): ObservableSource<out BeaconHolder?> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            // The parseParams output serves as both requestLog and errorRequestLog, and url serves
            // as both url and errorUrl.
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw CreateBeaconHolderWithPictureError(response, requestLog, url, response.errorBody()!!, response.code(), requestLog, url)
        }
    }

}
