/*
 * Maps a Retrofit newsfeed response. A 2xx status emits the non-null body as a one-item
 * Observable, and any other status throws.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Newsfeed
import retrofit2.Response

internal object GetCitygoerNewsfeedMapper : Function<Response<Newsfeed>, ObservableSource<out Newsfeed>> {
    override fun apply(response: Response<Newsfeed>): ObservableSource<out Newsfeed> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // Thrown from inside an RxJava operator function, this exception reaches subscribers
            // as onError.
            throw
                    object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
