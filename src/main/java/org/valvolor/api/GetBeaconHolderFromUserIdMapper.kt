/*
 * Unwraps a Retrofit response for the holder tied to a user id, emitting the UserHolder body on
 * 2xx codes and throwing a NetworkRequestError with status, error body, request log and
 * method-and-URL otherwise.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.UserHolder
import retrofit2.Response

internal object GetBeaconHolderFromUserIdMapper : Function<Response<UserHolder>, ObservableSource<out UserHolder>> {

    @Throws(Exception::class)
    override fun apply(response: Response<UserHolder>): ObservableSource<out UserHolder> {
        if (response.isSuccessful) {
            // A null body on a 2xx reply throws NullPointerException here.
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
