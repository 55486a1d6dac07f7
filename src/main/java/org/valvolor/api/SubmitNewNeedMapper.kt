/*
 * Turns the Retrofit response for a submitted need into an RxJava source. On success it emits the
 * need unwrapped from its NeedWrapper. Otherwise it throws a NetworkRequestError built from the
 * failed request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NeedWrapper
import retrofit2.Response

internal object SubmitNewNeedMapper : Function<Response<NeedWrapper>, ObservableSource<Need>> {
    override fun apply(response: Response<NeedWrapper>): ObservableSource<Need> {
        if (response.isSuccessful)
            // If a successful response has a null body, the !! throws a NullPointerException.
            return Observable.just(response.body()!!.need)

        val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
        val requestLog = RequestBodyLogger(response.raw().request).parseParams()
        val body = response.errorBody()!!
        val code = response.code()
        // The empty object expression creates an anonymous subclass instance, so
        // NetworkRequestError is never constructed directly here.
        throw object : NetworkRequestError(body, code, requestLog, url) {
        }
    }
}
