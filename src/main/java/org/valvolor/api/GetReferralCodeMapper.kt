/*
 * Converts a Retrofit [Response] carrying a [ReferralCode] into a one-item [Observable] when the
 * status is 2xx. For any other status it throws a [ReferralCodeRequestError] built from the status
 * code, the error body and a description of the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.ReferralCode

import retrofit2.Response

object GetReferralCodeMapper : Function<Response<ReferralCode>, ObservableSource<out ReferralCode>> {
    override fun apply(response: Response<ReferralCode>): ObservableSource<out ReferralCode> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Builds a label of the form "Method: GET " followed by the full request URL, read
            // from the raw OkHttp request.
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw ReferralCodeRequestError(response, requestLog,
                    url, response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
