/*
 * Reads the same TouchpointQuestionsWrapper response as GetTouchpointQuestionsMapper, but emits
 * only its touchpointQuestions list once on success. Non-successful responses are thrown as a
 * NetworkRequestError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.TouchpointQuestionsWrapper
import retrofit2.Response

internal object GetTouchpointQuestionsWithSliderOptionsMapper : Function<Response<TouchpointQuestionsWrapper>, ObservableSource<out List<TouchpointQuestion>>> {
    override fun apply(response: Response<TouchpointQuestionsWrapper>): ObservableSource<out List<TouchpointQuestion>> {
        return if (response.isSuccessful) {
            // An empty list is emitted as one empty list, not as an empty Observable. The body
            // itself must be non-null.
            Observable.just(response.body()!!.touchpointQuestions)
        } else {
            // Uses the same error construction as the other mappers, with the error body and code
            // taken from this response.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
