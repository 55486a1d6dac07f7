/*
 * Emits the featured beacon holder body once on a 2xx status. On any other status it throws a
 * NetworkRequestError with the error body, code, request log and method-plus-URL line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolder
import retrofit2.Response

internal object GetFeaturedBeaconHolderMapper : Function<Response<BeaconHolder>,ObservableSource<out BeaconHolder>> {
    override fun apply(response: Response<BeaconHolder>): ObservableSource<out BeaconHolder> {
        if (response.isSuccessful) {
            // Observable.just emits this one value and then completes, so subscribers see one item
            // per response.
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
