/*
 * Converts a PromoCodeListing response into a single-emission Observable on success. A failed
 * response is rethrown as a NetworkRequestError carrying the request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PromoCodeListing
import retrofit2.Response

internal object GetUserPromoCodesMapper : Function<Response<PromoCodeListing>, ObservableSource<out PromoCodeListing>> {
    override fun apply(response: Response<PromoCodeListing>): ObservableSource<out PromoCodeListing> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // The !! on errorBody means a non-successful response without an error body fails with
            // NullPointerException instead.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
