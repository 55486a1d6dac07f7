/*
 * Maps the proximity-event report response to an Observable of the parsed body, or throws
 * ReportSightingError for any non-2xx status, so the request details end up in the error stream.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.ProximityEventReportResponse

internal object ReportSightingMapper : Function<Response<ProximityEventReportResponse>, ObservableSource<out ProximityEventReportResponse>> {
    override fun apply(response: Response<ProximityEventReportResponse>): ObservableSource<out ProximityEventReportResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        }
        // The request is taken from OkHttp's raw response, i.e. the one that produced this status,
        // so the method and URL in paramString describe that call.
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // The same two strings are passed twice: requestLog as requestLog and requestParams,
        // paramString as url and requestUrl.
        throw ReportSightingError(
            response,
            requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString)
    }
}
