/*
 * Turns a Retrofit reply into an RxJava source, in the shape flatMap takes. A 2xx reply emits its
 * body exactly once. Any other status throws GetNewsfeedBeaconRedemptionsError, which the calling
 * operator passes downstream as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedBeaconRedemptions
import retrofit2.Response

internal object GetNewsfeedBeaconRedemptionsMapper: Function<Response<NewsfeedBeaconRedemptions>, ObservableSource<out NewsfeedBeaconRedemptions>> {
    override fun apply(t: Response<NewsfeedBeaconRedemptions>): ObservableSource<out NewsfeedBeaconRedemptions> {
        if (t.isSuccessful)
            // A successful reply that has no body makes !! throw NullPointerException instead of
            // the typed error.
            return Observable.just(t.body()!!)

        // The result reads as "Method: GET" followed by the full request URL, and it fills both
        // url and requestUrl.
        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // For a failed reply Retrofit sets errorBody, so !! holds here; requestLog is passed as
        // logMessage as well.
        throw GetNewsfeedBeaconRedemptionsError(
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
