/*
 * Emits the NotificationSettings returned by a successful update, or throws
 * SetNotificationFrequencyError for other statuses. The error carries the error body, status code,
 * a request log from RequestBodyLogger and a string such as "Method: PUT " followed by the URL.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.NotificationSettings

internal object SetNotificationFrequencyMapper : Function<Response<NotificationSettings>, ObservableSource<out NotificationSettings>> {
    override fun apply(response: Response<NotificationSettings>): ObservableSource<out NotificationSettings> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // Each string fills two parameters: requestLog as requestLog and requestParams,
        // paramString as url and requestUrl.
        throw SetNotificationFrequencyError(
            response,
            requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString
        )
    }
}
