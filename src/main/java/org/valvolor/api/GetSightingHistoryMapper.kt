/*
 * Unwraps a sighting-history [Response]. A 2xx code emits the body as a single-item stream, and
 * any other code becomes a thrown [SightingHistoryRequestError] that carries the request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.SightingHistoryResponse

import retrofit2.Response

/**
 * Maps [Response] to the [Observable] with [SightingHistoryResponse] which is used by
 * [APIService.getSightingHistory]
 *
 */
object GetSightingHistoryMapper : Function<Response<SightingHistoryResponse>, ObservableSource<out SightingHistoryResponse>> {
    override fun apply(response: Response<SightingHistoryResponse>): ObservableSource<out SightingHistoryResponse> {
        // Retrofit's isSuccessful is true for codes 200 to 299. A successful reply with a null
        // body fails at the !! with a NullPointerException instead of emitting.
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            // When this function runs inside flatMap, RxJava catches the throw and delivers the
            // error to subscribers through onError.
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw SightingHistoryRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
