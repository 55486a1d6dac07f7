/*
 * Unwraps a Retrofit beacon-holder response: a 2xx status emits the BeaconHolder body once, and
 * any other status throws a NetworkRequestError built from the error body, code, request
 * parameters and request line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolder
import retrofit2.Response

internal object GetBeaconHolderMapper : Function<Response<BeaconHolder>, ObservableSource<out BeaconHolder>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BeaconHolder>): ObservableSource<out BeaconHolder> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()!!
                .request
                .url
            // The request is read back from the underlying OkHttp response.
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
