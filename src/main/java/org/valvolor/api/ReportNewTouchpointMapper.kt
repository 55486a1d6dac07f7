/*
 * Turns a Retrofit touchpoint response into a one-item Observable when the status is successful,
 * and otherwise throws ReportNewTouchpointError. RxJava operators that call a Function catch what
 * it throws and signal it downstream as onError.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.TouchpointWrapper

internal object ReportNewTouchpointMapper : Function<Response<TouchpointWrapper>, ObservableSource<out TouchpointWrapper>> {
    override fun apply(response: Response<TouchpointWrapper>): ObservableSource<out TouchpointWrapper> {
        if (response.isSuccessful) {
            // The !! makes a successful response with no body throw NullPointerException instead
            // of emitting.
            return Observable.just(response.body()!!)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // requestLog fills both the requestLog and requestParams slots, and paramString, e.g.
        // "Method: POST " plus the URL, fills both url and requestUrl.
        throw ReportNewTouchpointError(
            response,
            requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString
        )
    }
}
