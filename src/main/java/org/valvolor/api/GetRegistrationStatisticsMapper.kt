/*
 * Converts a Retrofit reply into a one-item Observable for RxJava's flatMap. Any status outside
 * 2xx is thrown instead, as an anonymous NetworkRequestError carrying the error body, status code,
 * logged request parameters and a method-plus-URL string.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.RegistrationStatistics
import retrofit2.Response

/**
 * Emits the RegistrationStatistics body once on a 2xx reply.
 */
internal object GetRegistrationStatisticsMapper : Function<Response<RegistrationStatistics>, ObservableSource<out RegistrationStatistics>> {
    override fun apply(response: Response<RegistrationStatistics>): ObservableSource<out RegistrationStatistics> {
        return if (response.isSuccessful) {
            // A 2xx with no body, such as 204, throws NullPointerException here.
            Observable.just(response.body()!!)
        } else {
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}
        }
    }
}
