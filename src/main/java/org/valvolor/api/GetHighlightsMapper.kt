/*
 * Converts a Retrofit response into a one-item RxJava stream: a 2xx status emits the whole
 * HighlightListWrapper, and any other status throws a NetworkRequestError that RxJava passes
 * downstream as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.HighlightListWrapper
import retrofit2.Response

internal object GetHighlightsMapper : Function<Response<HighlightListWrapper>, ObservableSource<out HighlightListWrapper>> {
    override fun apply(response: Response<HighlightListWrapper>): ObservableSource<out HighlightListWrapper> {
        if (response.isSuccessful) {
            // A 2xx reply with no body fails here at !! with NullPointerException.
            return Observable.just(response.body()!!)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
