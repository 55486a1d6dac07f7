/*
 * Works as an RxJava mapper for donation and payment replies. A successful response becomes a
 * one-item Observable of its body. Otherwise the request is logged through RequestBodyLogger and a
 * GetNewsfeedDonationsError is thrown.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NewsfeedPaymentResponse

internal object GetNewsfeedDonationsMapper : Function<retrofit2.Response<NewsfeedPaymentResponse>, ObservableSource<out NewsfeedPaymentResponse>> {
    override fun apply(t: retrofit2.Response<NewsfeedPaymentResponse>): ObservableSource<out NewsfeedPaymentResponse> {
        if (t.isSuccessful)
            // This path assumes a non-null body on every 2xx reply, and a null body throws
            // NullPointerException.
            return Observable.just(t.body()!!)

        val url = "Method: ${t.raw().request.method} ${t.raw().request.url}"
        // parseParams renders the request as text, and that text serves as both requestLog and
        // logMessage.
        val requestLog = RequestBodyLogger(
                request = t.raw().request
        ).parseParams()
        // Throwing inside the mapper makes RxJava end the stream with this error.
        throw GetNewsfeedDonationsError(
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
