/*
 * Unwraps a Retrofit response for following a beacon holder: a 2xx reply becomes a one-item
 * Observable of its body, and any other reply is thrown as a NetworkRequestError carrying status,
 * error body, request log and method plus URL.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.FollowBeaconHolderResponse
import retrofit2.Response

internal object FollowBeaconHolderMapper : Function<Response<FollowBeaconHolderResponse>, ObservableSource<out FollowBeaconHolderResponse>> {

    @Throws(Exception::class)
    override fun apply(response: Response<FollowBeaconHolderResponse>): ObservableSource<out FollowBeaconHolderResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            // Builds text like "Method: POST " followed by the request URL.
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()
                .request
                .url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            throw object :
                NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
