/*
 * Unwraps a skills [Response]. A 2xx code emits the [SkillsWrapper] body as one item, and any
 * other code throws a [SkillsRequestError] describing the failed call.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.SkillsWrapper

import retrofit2.Response

/**
 * Maps [Response] to the [Observable] with [SkillsWrapper] which is used by
 * [APIService.getSkills]
 *
 */
object GetSkillsMapper : Function<Response<SkillsWrapper>, ObservableSource<out SkillsWrapper>> {
    override fun apply(response: Response<SkillsWrapper>): ObservableSource<out SkillsWrapper> {
        return if (response.isSuccessful) {
            Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            // The error keeps the response and passes the status code, the non-null error body,
            // the parsed request log and the method-plus-URL label to [NetworkRequestError].
            throw SkillsRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
