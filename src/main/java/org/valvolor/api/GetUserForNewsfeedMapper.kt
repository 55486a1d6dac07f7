/*
 * Emits the User body of a successful response once, and throws a NetworkRequestError for any
 * other status code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.User
import retrofit2.Response

internal object GetUserForNewsfeedMapper : Function<Response<User>, ObservableSource<out User>> {
    override fun apply(response: Response<User>): ObservableSource<out User> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // The anonymous subclass is needed to construct NetworkRequestError here. It records
            // the code, error body, request parameters and the method and URL text.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}

        }
    }
}
