/*
 * Maps the reply to a posted team comment into a single-item Observable of TeamMessageWrapper. A
 * non-2xx status throws a NetworkRequestError holding the code and error body.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.TeamMessageWrapper
import retrofit2.Response

/**
 * Emits the posted TeamMessageWrapper once on a 2xx reply.
 */
internal object PostTeamCommentMapper : Function<Response<TeamMessageWrapper>, ObservableSource<out TeamMessageWrapper>> {
    override fun apply(response: Response<TeamMessageWrapper>): ObservableSource<out TeamMessageWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            // Thrown from apply, this becomes onError of the surrounding RxJava stream. The
            // request log and method-plus-URL string are built only on this failure path.
            throw object : NetworkRequestError(
                    response.errorBody()!!,
                    response.code(),
                    RequestBodyLogger(response.raw().request).parseParams(),
                    "Method: ${response.raw().request.method} ${response.raw().request.url}") {}
        }
    }
}
