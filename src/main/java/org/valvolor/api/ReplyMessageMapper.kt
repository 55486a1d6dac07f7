/*
 * Unwraps a reply-message [Response]. A 2xx code emits the [ReplyWrapper] body as one item, and
 * any other code throws a [ReplyMessageRequestError].
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.ReplyWrapper

import retrofit2.Response

/**
 * Maps [Response] to the [Observable] with [ReplyWrapper] which is used by
 * [APIService.getReplyMessage]
 *
 */
object ReplyMessageMapper : Function<Response<ReplyWrapper>, ObservableSource<out ReplyWrapper>> {
    override fun apply(response: Response<ReplyWrapper>): ObservableSource<out ReplyWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Builds the request description from the raw OkHttp request: its method, then its
            // URL, prefixed with "Method: ".
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // The status code and error body given here become the [NetworkRequestError] fields
            // callers read when handling the failure.
            throw ReplyMessageRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
