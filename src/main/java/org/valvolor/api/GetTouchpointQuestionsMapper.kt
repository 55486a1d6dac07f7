/*
 * Passes a successful TouchpointQuestionsWrapper response through as a one-item Observable,
 * keeping the wrapper intact. A failed status becomes a thrown NetworkRequestError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TouchpointQuestionsWrapper
import retrofit2.Response

internal object GetTouchpointQuestionsMapper : Function<Response<TouchpointQuestionsWrapper>, ObservableSource<out TouchpointQuestionsWrapper>> {
    override fun apply(response: Response<TouchpointQuestionsWrapper>): ObservableSource<out TouchpointQuestionsWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // The status code, error body, parsed request parameters and the method and URL let
            // callers report exactly which request failed.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
