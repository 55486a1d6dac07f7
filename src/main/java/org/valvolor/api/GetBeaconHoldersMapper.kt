/*
 * Unwraps a Retrofit response listing beacon holders, emitting the whole list wrapper once on 2xx
 * codes and throwing a NetworkRequestError with error body, status, request log and method-and-URL
 * on any other code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolderListWrapper
import retrofit2.Response

internal object GetBeaconHoldersMapper : Function<Response<BeaconHolderListWrapper>, ObservableSource<out BeaconHolderListWrapper>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BeaconHolderListWrapper>): ObservableSource<out BeaconHolderListWrapper> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            // For a GET this gives "Method: GET " followed by the full request URL, query
            // included.
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()!!
                .request
                .url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
