/*
 * Converts a Retrofit response into an RxJava source; a non-2xx status throws a
 * NetworkRequestError built inline from the error body, status code, parsed request parameters and
 * a method-and-URL line, which RxJava delivers as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.PartnerListing
import retrofit2.Response

/**
 * Emits the PartnerListing body once on a 2xx reply.
 */
internal object GetPartnerListingMapper : Function<Response<PartnerListing>, ObservableSource<out PartnerListing>> {
    override fun apply(response: Response<PartnerListing>): ObservableSource<out PartnerListing> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Request details are read only on this failure branch, from the raw OkHttp request
            // behind the response.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}
        }
    }
}
