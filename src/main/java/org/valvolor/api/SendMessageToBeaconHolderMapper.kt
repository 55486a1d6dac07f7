/*
 * Passes the EncouragementsWrapper from a successful send-message response through unchanged as a
 * one-item Observable; for other statuses it builds a method-and-URL string and a request log,
 * then throws SendMessageError with them.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.EncouragementsWrapper

internal object SendMessageToBeaconHolderMapper: Function<Response<EncouragementsWrapper>, ObservableSource<out EncouragementsWrapper>> {

    override fun apply(response: Response<EncouragementsWrapper>): ObservableSource<out EncouragementsWrapper> {
        if( response.isSuccessful ) {
            // No unwrapping here: subscribers get the whole wrapper, and a null body makes !!
            // throw NullPointerException.
            return Observable.just(response.body()!!)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // requestLog goes into requestLog and requestParams, paramString into url and requestUrl.
        throw SendMessageError(response, requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString)
    }

}
