/*
 * Handles the response to a beacon-holder update that includes a picture, logging the body first.
 * It emits the BeaconHolder on success and otherwise throws a NetworkRequestError built from the
 * raw request and error body.
 */
package org.valvolor.api

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolder
import retrofit2.Response

internal object UpdateBeaconHolderWithPictureMapper : Function<Response<BeaconHolder>, ObservableSource<BeaconHolder>> {
    override fun apply(response: Response<BeaconHolder>): ObservableSource<BeaconHolder> {
        // This runs before the success check. For a failed response Retrofit's body() is null, so
        // the log shows null and the payload sits in errorBody().
        Log.d("OkHttp", "response body - " + response.body())
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
