/*
 * Unwraps a team-messages [Response]. A 2xx code emits the [TeamMessagesWrapper] body as one item,
 * and other codes throw a [TeamMessagesRequestError] with the request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.TeamMessagesWrapper

import retrofit2.Response

object GetTeamMessagesMapper : Function<Response<TeamMessagesWrapper>, ObservableSource<out TeamMessagesWrapper>> {
    override fun apply(response: Response<TeamMessagesWrapper>): ObservableSource<out TeamMessagesWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            // RequestBodyLogger reads the raw OkHttp request that produced this response, so the
            // log matches the call that failed.
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw TeamMessagesRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
