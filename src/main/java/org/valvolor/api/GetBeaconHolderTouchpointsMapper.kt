/*
 * Unwraps a Retrofit touchpoints response for a beacon holder, passing the body on as a single
 * item for 2xx codes and otherwise throwing a NetworkRequestError with error body, status, request
 * log and method-and-URL.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TouchpointsApiResponse
import retrofit2.Response

internal object GetBeaconHolderTouchpointsMapper :
    Function<Response<TouchpointsApiResponse>, ObservableSource<out TouchpointsApiResponse>> {

    @Throws(Exception::class)
    override fun apply(response: Response<TouchpointsApiResponse>): ObservableSource<out TouchpointsApiResponse> {
        // Only codes 200 to 299 pass; a 500, for example, reaches the throw.
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()!!
                .request
                .url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
