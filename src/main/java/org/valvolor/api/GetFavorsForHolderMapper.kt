/*
 * Emits the full favors wrapper once when the status is 2xx. Otherwise it throws a
 * NetworkRequestError naming the failed request's method, URL and log.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.FavorExternalWrapper
import retrofit2.Response

internal object GetFavorsForHolderMapper : Function<Response<FavorExternalWrapper>,ObservableSource<out FavorExternalWrapper>> {
    override fun apply(response: Response<FavorExternalWrapper>): ObservableSource<out FavorExternalWrapper> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // The empty object body creates an anonymous subclass of NetworkRequestError for this
            // one throw.
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
