/*
 * Unwraps a sign-up response into a one-item Observable of User, or throws a NetworkRequestError
 * holding the status, error body, request summary and method-and-URL string.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.User
import retrofit2.Response

internal object UserSignUpMapper : Function<Response<User>, ObservableSource<out User>> {
    override fun apply(response: Response<User>): ObservableSource<out User> {

        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: ${response.raw().request.method} ${response.raw().request.url}"
            // A sign-up failure with status 400 shows the server's JSON message, and other codes
            // map to the fixed texts in NetworkRequestError.
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!,
                    response.code(),
                    requestLog,
                    url) {}
        }
    }

}
