package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object DeleteSubscriptionMapper : Function<retrofit2.Response<Any?>, ObservableSource<out Any?>> {

    override fun apply(t: retrofit2.Response<Any?>): ObservableSource<out Any?> {
        if (t.isSuccessful) {
            // A success with no body, such as 204, gives a null body(), so Unit is emitted in its
            // place.
            return Observable.just(t.body() ?: Unit)
        } else {
            val url = "Method: " + t.raw().request.method + " " + t.raw().request.url
            val requestLog = RequestBodyLogger(t.raw().request).parseParams()
            throw DeleteSubscriptionError(t, requestLog, url, t.errorBody()!!, t.code(), requestLog, url)
        }
    }

}
