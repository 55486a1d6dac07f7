/*
 * Feeds newsfeed-needs replies into an RxJava chain as a flatMap mapper. A 2xx status produces a
 * single-item Observable of the body. Any other status throws GetNewsfeedNeedsError built from the
 * request and the error body.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedNeedsResponse

internal object GetNewsfeedNeedsMapper : Function<retrofit2.Response<NewsfeedNeedsResponse>, ObservableSource<out NewsfeedNeedsResponse>> {
    override fun apply(t: retrofit2.Response<NewsfeedNeedsResponse>): ObservableSource<out NewsfeedNeedsResponse> {
        if (t.isSuccessful)
            // A 2xx reply with a null body throws NullPointerException at !!.
            return Observable.just(t.body()!!)

        // The string pairs the HTTP method with the full URL, and it is used twice in the error
        // below.
        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // For a 500, code = 500 and the body is the server's error payload.
        throw GetNewsfeedNeedsError(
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
