/*
 * Maps a Retrofit response for a need update to an Observable of its Need. A failed response
 * instead becomes a thrown NetworkRequestError carrying the status, error body, request summary
 * and method-and-URL string. When this is used with flatMap, a throw from apply reaches
 * subscribers as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NeedResponse
import retrofit2.Response

internal object UpdateNeedMapper : Function<Response<NeedResponse>, ObservableSource<out Need>> {
    override fun apply(response: Response<NeedResponse>): ObservableSource<out Need> {
        return if (response.isSuccessful) {
            // A successful response without a body fails here with a NullPointerException from !!.
            Observable.just(response.body()!!.need)
        } else {
            val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object: NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    requestLog,
                    url){}
        }
    }
}
