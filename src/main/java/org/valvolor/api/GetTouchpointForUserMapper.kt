/*
 * Turns a Retrofit response carrying TouchpointsApiResponse into an Observable that emits the body
 * once on success. Any non-successful status is thrown as a NetworkRequestError instead.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TouchpointsApiResponse
import retrofit2.Response

internal object GetTouchpointForUserMapper : Function<Response<TouchpointsApiResponse>, ObservableSource<out TouchpointsApiResponse>> {
    override fun apply(response: Response<TouchpointsApiResponse>): ObservableSource<out TouchpointsApiResponse> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // The error carries the error body, the status code, the request parameters read by
            // RequestBodyLogger, and a text of the form "Method: GET" followed by the request URL.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
