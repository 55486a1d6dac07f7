/*
 * Unwraps a stipend-rules [Response] into a single-item stream of only the rule list, dropping the
 * [StipendRulesWrapper] around it. Replies outside 2xx become a thrown [StipendRulesRequestError].
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.ArrayList

import org.valvolor.api.Models.StipendRule
import org.valvolor.api.Models.StipendRulesWrapper

import retrofit2.Response

object GetStipendRulesMapper : Function<Response<StipendRulesWrapper>, ObservableSource<out ArrayList<StipendRule>>> {
    override fun apply(response: Response<StipendRulesWrapper>): ObservableSource<out ArrayList<StipendRule>> {
        return if (response.isSuccessful) {
            // Emits body.stipendRules, so subscribers receive an ArrayList<StipendRule> instead of
            // the wrapper. A null body throws here before anything is emitted.
            Observable.just(response.body()!!.stipendRules)
        } else {
            val url = "Method: " + response.raw().request.method + " " +
                    response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw StipendRulesRequestError(response, requestLog, url,
                    response.errorBody()!!,
                    response.code(), requestLog, url)
        }
    }
}
