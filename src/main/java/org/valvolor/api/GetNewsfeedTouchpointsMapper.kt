/*
 * Unpacks a touchpoints Retrofit response for RxJava. A successful status yields its body once. A
 * failed status gathers the method, URL and request parameters and throws
 * GetNewsfeedTouchpointsError, which the stream delivers as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedTouchpointsResponse
import retrofit2.Response

internal object GetNewsfeedTouchpointsMapper: Function<Response<NewsfeedTouchpointsResponse>, ObservableSource<out NewsfeedTouchpointsResponse>> {
    override fun apply(t: Response<NewsfeedTouchpointsResponse>): ObservableSource<out NewsfeedTouchpointsResponse> {
        if (t.isSuccessful)
            // Retrofit's success range is 200 to 299, and a null body there makes !! throw
            // NullPointerException.
            return Observable.just(t.body()!!)

        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        // RequestBodyLogger reads the raw OkHttp request, and parseParams produces the text that
        // is stored as the log message.
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // Throwing from apply ends the stream through onError instead of emitting an item.
        throw GetNewsfeedTouchpointsError(
                response = t,
                requestLog = requestLog,
                url = url,
                body = t.errorBody()!!,
                code = t.code(),
                logMessage = requestLog,
                requestUrl = url
        )
    }
}
