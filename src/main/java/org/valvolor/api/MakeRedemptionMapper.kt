/*
 * Turns a Retrofit reply to a redemption request into a single-item Observable of the Payment. On
 * failure it throws, so an RxJava operator delivers the error as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Payment
import retrofit2.Response

/**
 * Emits the redemption Payment once on a 2xx reply; otherwise throws MakeRedemptionRequestError.
 */
internal object MakeRedemptionMapper : Function<Response<Payment>, ObservableSource<out Payment>> {
    override fun apply(response: Response<Payment>): ObservableSource<out Payment> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // requestLog and url go in twice, as in the other RequestError constructors in this
            // package.
            throw MakeRedemptionRequestError(response, requestLog, url, response.errorBody()!!, response.code(), requestLog, url)
        }
    }
}
