/*
 * Unwraps a Retrofit response carrying a Braintree token, emitting the token body once on 2xx
 * codes; other codes throw a NetworkRequestError with error body, status, request log and
 * method-and-URL.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BraintreeToken
import retrofit2.Response

internal object GetBraintreeTokenMapper : Function<Response<BraintreeToken>, ObservableSource<out BraintreeToken>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BraintreeToken>): ObservableSource<out BraintreeToken> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw()!!.request
                .method + " " + response.raw()!!.request.url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            // A null error body on failure throws NullPointerException before the
            // NetworkRequestError is built.
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
