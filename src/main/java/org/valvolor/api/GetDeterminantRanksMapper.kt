/*
 * Unwraps a ranks response. On success it emits only the determinantRanks list, so subscribers
 * never see the wrapper itself. On failure it throws a NetworkRequestError with the request log
 * and URL.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.DeterminantRanksWrapper
import retrofit2.Response

internal object GetDeterminantRanksMapper : Function<Response<DeterminantRanksWrapper>, ObservableSource<out List<org.valvolor.api.Models.DeterminantRank>>> {
    override fun apply(response: Response<DeterminantRanksWrapper>): ObservableSource<out List<DeterminantRank>> {
        if (response.isSuccessful) {
            // body()!! throws NullPointerException when a successful response has no body, for
            // example a 204 reply.
            return Observable.just(response.body()!!.determinantRanks)
        } else {
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw
                    object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
