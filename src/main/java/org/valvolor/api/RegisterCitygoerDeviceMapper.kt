/*
 * Turns a Retrofit reply from the citygoer device registration call into an RxJava source. A 2xx
 * status emits the body once. Any other status throws an anonymous NetworkRequestError subclass
 * holding the error body, status code, parsed request parameters and a "Method: VERB URL" string.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.NotificationRegistrationResponse
import retrofit2.Response

/**
 * Emits the citygoer device registration once on a 2xx reply.
 */
internal object RegisterCitygoerDeviceMapper : Function<Response<NotificationRegistrationResponse>, ObservableSource<out NotificationRegistrationResponse>> {
    override fun apply(response: Response<NotificationRegistrationResponse>): ObservableSource<out NotificationRegistrationResponse> {
        return if (response.isSuccessful) {
            // On a 2xx reply with no body, !! throws NullPointerException and nothing is emitted.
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
