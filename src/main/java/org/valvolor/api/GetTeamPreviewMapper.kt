/*
 * Unwraps a team-preview [Response]. A 2xx code emits the [HolderTeamWrapper] body as one item,
 * and other codes throw a [TeamPreviewRequestError] built from the status, error body and request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.HolderTeamWrapper

import retrofit2.Response

object GetTeamPreviewMapper : Function<Response<HolderTeamWrapper>, ObservableSource<out HolderTeamWrapper>> {
    override fun apply(response: Response<HolderTeamWrapper>): ObservableSource<out HolderTeamWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Produces a label such as "Method: GET " followed by the request URL, which is shown
            // with the error.
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw TeamPreviewRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
