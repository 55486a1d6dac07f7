/*
 * Unwraps a Retrofit sightings response for a user, emitting the body as a single item on 2xx
 * codes and otherwise throwing a NetworkRequestError built from the error body, status, logged
 * request parameters and method-and-URL line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.SightingsApiResponse
import retrofit2.Response

internal object GeSightingsForUserMapper :
    Function<Response<SightingsApiResponse>, ObservableSource<out SightingsApiResponse>> {

    @Throws(Exception::class)
    override fun apply(response: Response<SightingsApiResponse>): ObservableSource<out SightingsApiResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()!!
                .request
                .url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            // When this object is used as a flatMap mapper, RxJava delivers the throw to
            // subscribers as onError.
            throw object :
                NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
