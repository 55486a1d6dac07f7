/*
 * Maps a NewsfeedCategories reply to an Observable. A 2xx status emits the body once, and any
 * other status throws GetNewsfeedCategoriesError carrying the request log, URL, error body and
 * code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedCategories
import retrofit2.Response

internal object GetNewsfeedCategoriesMapper: Function<Response<NewsfeedCategories>, ObservableSource<out NewsfeedCategories>> {
    override fun apply(t: Response<NewsfeedCategories>): ObservableSource<out NewsfeedCategories> {
        if (t.isSuccessful)
            // isSuccessful covers codes 200 to 299, so a 204 with no body would fail at !!.
            return Observable.just(t.body()!!)

        // Method and URL are read from the raw OkHttp request, so they show the request that was
        // actually sent.
        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // A 404, for example, lands here with code = 404 and the server's error body.
        throw GetNewsfeedCategoriesError(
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
