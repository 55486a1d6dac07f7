/*
 * Emits the holderDocuments list of a successful wrapper response as a single ArrayList item.
 * Otherwise it throws a NetworkRequestError carrying just the error body and status code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.Document
import org.valvolor.api.Models.DocumentsWrapper
import retrofit2.Response

internal object GetDocumentsForHolderMapper : Function<Response<DocumentsWrapper>, ObservableSource<out ArrayList<Document>>> {
    override fun apply(response: Response<DocumentsWrapper>): ObservableSource<out ArrayList<Document>> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!.holderDocuments)
        } else {
            // The !! turns a missing errorBody() into NullPointerException instead of a
            // NetworkRequestError.
            throw NetworkRequestError(response.errorBody()!!, response.code())
        }
    }
}
