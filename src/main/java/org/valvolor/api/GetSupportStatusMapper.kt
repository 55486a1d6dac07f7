/*
 * Converts a support-status [Response] into a single-item [Observable] of its [StatusSupport] body
 * for 2xx codes. Otherwise it throws a [SupportStatusRequestError].
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.StatusSupport

import retrofit2.Response

object GetSupportStatusMapper : Function<Response<StatusSupport>, ObservableSource<out StatusSupport>> {
    override fun apply(response: Response<StatusSupport>): ObservableSource<out StatusSupport> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // The error gets the raw status code and a non-null error body; a missing error body
            // fails at the !! first.
            throw SupportStatusRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
