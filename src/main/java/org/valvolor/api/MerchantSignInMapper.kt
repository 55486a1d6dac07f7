/*
 * Unwraps a merchant sign-in Response into a one-item Observable of the User. A non-2xx status
 * throws a NetworkRequestError with the status code, error body, logged parameters and
 * method-plus-URL.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.User
import retrofit2.Response

/**
 * Emits the signed-in merchant User on 2xx.
 */
internal object MerchantSignInMapper : Function<Response<User>, ObservableSource<out User>> {
    override fun apply(response: Response<User>): ObservableSource<out User> {
        return if (response.isSuccessful) {
            // A bodiless 2xx throws NullPointerException.
            Observable.just(response.body()!!)
        } else {
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}
        }
    }
}
