/*
 * Emits a successful template response's body as a one-item Observable. For a status outside 200
 * to 299, it builds a request log and a method-plus-URL line and throws them in a
 * NetworkRequestError together with the error body and code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TemplateWrapper
import retrofit2.Response

/**
 * Handles a single TemplateWrapper. GetRedemtionTemplatesMapper handles the
 * TemplateListWrapper variant the same way.
 */
internal object GetRedemtionTemplateMapper: Function<Response<TemplateWrapper>, ObservableSource<out TemplateWrapper>> {
    override fun apply(response: Response<TemplateWrapper>): ObservableSource<out TemplateWrapper> {
        return when (response.isSuccessful) {
            // A 2xx reply without a body fails here on the !! with a NullPointerException.
            true ->  Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
