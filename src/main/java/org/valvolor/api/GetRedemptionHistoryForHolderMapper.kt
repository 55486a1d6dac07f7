/*
 * Converts a redemption history response into a one-item Observable when Retrofit reports success.
 * Otherwise it throws a NetworkRequestError carrying what the server returned and which request
 * caused it.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.RedemptionHistory
import retrofit2.Response

internal object GetRedemptionHistoryForHolderMapper : Function<Response<RedemptionHistory>, ObservableSource<out RedemptionHistory>> {
    override fun apply(response: Response<RedemptionHistory>): ObservableSource<out RedemptionHistory> {
        return when (response.isSuccessful) {
            true ->  Observable.just(response.body()!!)
            false -> {
                val loggedRequest = response.raw().request
                val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
                val requestLog = RequestBodyLogger(loggedRequest).parseParams()
                // The thrown error ends apply, so no Observable is returned on this path.
                throw object: NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
            }
        }
    }

}
