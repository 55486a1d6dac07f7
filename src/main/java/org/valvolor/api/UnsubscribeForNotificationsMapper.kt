/*
 * Maps the unsubscribe call's Retrofit response to a one-item Observable of its SuccessResponse
 * body. An unsuccessful response raises a NetworkRequestError describing the request that failed.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.SuccessResponse
import retrofit2.Response

internal object UnsubscribeForNotificationsMapper : Function<Response<SuccessResponse>, ObservableSource<SuccessResponse>> {
    override fun apply(response: Response<SuccessResponse>): ObservableSource<SuccessResponse> {
        if (response.isSuccessful)
            return Observable.just(response.body()!!)

        // Builds text such as "Method: POST " followed by the full request URL, for the error's
        // url field.
        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
