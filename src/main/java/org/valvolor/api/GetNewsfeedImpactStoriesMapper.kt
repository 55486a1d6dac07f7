/*
 * Converts an impact-stories Retrofit reply into RxJava output. A 2xx reply emits the parsed body
 * once, and anything else throws GetNewsfeedImpactStoriesError with the error body, status code
 * and a log of the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedImpactStories

internal object GetNewsfeedImpactStoriesMapper : Function<retrofit2.Response<NewsfeedImpactStories>, ObservableSource<out NewsfeedImpactStories>> {
    override fun apply(t: retrofit2.Response<NewsfeedImpactStories>): ObservableSource<out NewsfeedImpactStories> {
        if (t.isSuccessful)
            // If the body is missing on success, !! throws NullPointerException rather than the
            // typed error.
            return Observable.just(t.body()!!)

        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        // The log is built only on the failure path, so a successful call never pays for it.
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // Retrofit fills errorBody for non-2xx replies, which is why !! is expected to hold here.
        throw GetNewsfeedImpactStoriesError(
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
