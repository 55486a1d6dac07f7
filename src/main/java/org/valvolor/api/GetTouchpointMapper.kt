/*
 * Unwraps a TouchpointWrapper response into its touchpoint and emits it once when the status is
 * successful. Otherwise it throws a NetworkRequestError built from the raw request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointWrapper
import retrofit2.Response

internal object GetTouchpointMapper : Function<Response<TouchpointWrapper>, ObservableSource<out Touchpoint>> {
    override fun apply(response: Response<TouchpointWrapper>): ObservableSource<out Touchpoint> {
        return if (response.isSuccessful) {
            // Only the inner touchpoint is emitted, not the wrapper. A null body raises
            // NullPointerException through the !! operator.
            Observable.just(response.body()!!.touchpoint)
        } else {
            // Thrown from apply, so an RxJava operator using this function delivers it as onError.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}
        }
    }
}
