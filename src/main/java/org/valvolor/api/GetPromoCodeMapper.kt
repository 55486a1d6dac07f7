/*
 * Maps a Retrofit promo-code response to a one-item Observable of the body when the call succeeds.
 * When the status is not 2xx, it throws a NetworkRequestError describing the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PromoCode
import retrofit2.Response

internal object GetPromoCodeMapper: Function<Response<PromoCode>, ObservableSource<out PromoCode>> {
    override fun apply(response: Response<PromoCode>): ObservableSource<out PromoCode> {
        return when (response.isSuccessful) {
            true -> Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                // Both !! operators throw a NullPointerException rather than this error if the
                // matching body is null.
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
