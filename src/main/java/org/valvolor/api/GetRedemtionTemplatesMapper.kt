/*
 * Emits the template list wrapper from a 2xx response as the Observable's only item. On any other
 * status it throws a NetworkRequestError with the error body, status code, request parameters and
 * request line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TemplateListWrapper
import retrofit2.Response

internal object GetRedemtionTemplatesMapper: Function<Response<TemplateListWrapper>, ObservableSource<out TemplateListWrapper>> {
    override fun apply(response: Response<TemplateListWrapper>): ObservableSource<out TemplateListWrapper> {
        return when (response.isSuccessful) {
            true ->  Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                // The code passed here is the one that failed the 2xx check, for example 404 or
                // 500.
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
