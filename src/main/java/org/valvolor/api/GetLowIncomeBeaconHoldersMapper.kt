/*
 * Emits the whole BeaconHolderListWrapper body of a successful Retrofit response as a single
 * Observable item, and turns failures into a thrown NetworkRequestError describing the method,
 * URL, status code, error body and request log.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.BeaconHolderListWrapper
import retrofit2.Response

internal object GetLowIncomeBeaconHoldersMapper : Function<Response<BeaconHolderListWrapper>, ObservableSource<out BeaconHolderListWrapper>> {
    override fun apply(response: Response<BeaconHolderListWrapper>): ObservableSource<out BeaconHolderListWrapper> {
        if (response.isSuccessful) {
            // A 2xx response with a null body fails here with a NullPointerException.
            return Observable.just(response.body()!!)
        }
        // Otherwise, throw an error describing the failed request.
        val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
        val reqLog = RequestBodyLogger(response.raw().request).parseParams()
        throw object : NetworkRequestError(response.errorBody()!!, response.code(), reqLog, url) {}
    }
}
