/*
 * Extracts the list of matches from a handle search response and emits it as a single item; a
 * non-success status instead throws SearchMatchesError carrying the error body, status code and a
 * "Method: ..." request description.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.SearchMatch
import org.valvolor.api.Models.SearchResult

internal object SearchForBeaconHolderHandleMapper : Function<Response<SearchResult>, ObservableSource<out List<SearchMatch>>> {
    override fun apply(response: Response<SearchResult>): ObservableSource<out List<SearchMatch>> {
        if (response.isSuccessful) {
            // The whole matches list is one emission, so an empty result still emits once, with an
            // empty list.
            return Observable.just(response.body()!!.matches)
        }
        val req = response.raw().request
        val paramString = "Method: ${req.method} ${req.url}"
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()

        // The error type is SearchMatchesError, not one named after this mapper.
        throw SearchMatchesError(
            response,
            requestLog,
            paramString, response.errorBody()!!, response.code(),
            requestLog, paramString
        )
    }
}
