/*
 * Handles the send-message-with-need response exactly like the plain send-message path: success
 * emits the wrapper body once, and failure describes the request from OkHttp's raw response before
 * throwing.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.EncouragementsWrapper

/**
 * Same flow as SendMessageToBeaconHolderMapper but throws SendMessageWithNeedError, so callers can tell the two
 * failures apart.
 */
internal object SendMessageToBeaconHolderWithNeedMapper: Function<Response<EncouragementsWrapper>, ObservableSource<out EncouragementsWrapper>> {

    /**
     * isSuccessful means a status from 200 to 299; any other code, including redirects left
     * unfollowed, reaches the throw below.
     */
    override fun apply(response: Response<EncouragementsWrapper>): ObservableSource<out EncouragementsWrapper> {
        if( response.isSuccessful ) {
            return Observable.just(response.body()!!)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // paramString is passed as both url and requestUrl and requestLog as both requestLog and
        // requestParams, so NetworkRequestError sees the same values twice.
        throw SendMessageWithNeedError(response, requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString)
    }

}
