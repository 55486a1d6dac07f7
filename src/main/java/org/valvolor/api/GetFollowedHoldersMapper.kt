/*
 * Emits the full followed-holders wrapper once for a 2xx response. For any other status it throws
 * a NetworkRequestError with the error body, status code, request log and method-plus-URL line.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.FollowedHoldersWrapper
import retrofit2.Response

internal object GetFollowedHoldersMapper : Function<Response<FollowedHoldersWrapper>, ObservableSource<out FollowedHoldersWrapper>> {
    override fun apply(response: Response<FollowedHoldersWrapper>): ObservableSource<out FollowedHoldersWrapper> {
        // isSuccessful checks for a status code from 200 to 299, so a 3xx response that reaches
        // here counts as a failure.
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
