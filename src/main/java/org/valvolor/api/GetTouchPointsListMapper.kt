/*
 * Unwraps a touchpoints-list [Response] into either its body as a single-item stream or a thrown
 * [TouchPointsListRequestError]. The choice rests solely on whether the HTTP status is in the 2xx
 * range.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.TouchpointsApiResponse

import retrofit2.Response

/**
 * Maps [Response] to the [Observable] with [TouchpointsApiResponse] which is used by
 * [APIService.getTouchPointsList]
 *
 */
object GetTouchPointsListMapper : Function<Response<TouchpointsApiResponse>, ObservableSource<out TouchpointsApiResponse>> {

    override fun apply(response: Response<TouchpointsApiResponse>): ObservableSource<out TouchpointsApiResponse> {
        // A 404 reply, for example, makes isSuccessful false and takes the error branch. A 200
        // reply emits the body, and a null body there throws a NullPointerException.
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // Thrown from apply; inside flatMap, RxJava routes it to onError rather than crashing
            // the caller.
            throw TouchPointsListRequestError(response, requestLog, url,
                response.errorBody()!!,
                response.code(), requestLog, url)
        }
    }
}
