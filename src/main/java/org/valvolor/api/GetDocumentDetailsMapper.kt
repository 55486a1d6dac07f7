/*
 * Emits the holderDocument field of a successful wrapper response. Otherwise it throws a
 * NetworkRequestError built from only the error body and status code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Document
import org.valvolor.api.Models.DocumentWrapper
import retrofit2.Response

internal object GetDocumentDetailsMapper : Function<Response<DocumentWrapper>,ObservableSource<out Document>> {
    override fun apply(response: Response<DocumentWrapper>): ObservableSource<out Document> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!.holderDocument)
        } else {
            // Unlike the mappers that log, this attaches no request log and no method-and-URL
            // line.
            throw NetworkRequestError(response.errorBody()!!, response.code())
        }
    }
}
