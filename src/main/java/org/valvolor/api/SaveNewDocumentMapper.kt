/*
 * Unwraps the document from a save response, emitting only holderDocument rather than the wrapper;
 * on a non-success status it throws a plain NetworkRequestError built from just the error body and
 * status code, without request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

import org.valvolor.api.Models.Document
import org.valvolor.api.Models.DocumentWrapper

internal object SaveNewDocumentMapper: Function<Response<DocumentWrapper>, ObservableSource<out Document>> {
    override fun apply(saveNewDocumentResponse: Response<DocumentWrapper>): ObservableSource<out Document> {
        if( saveNewDocumentResponse.isSuccessful ) {
            // Callers receive the inner Document; a missing body fails at !! with
            // NullPointerException.
            return Observable.just<Document>(saveNewDocumentResponse.body()!!.holderDocument)
        }
        // errorBody()!! assumes Retrofit supplies an error body whenever isSuccessful is false.
        throw NetworkRequestError(saveNewDocumentResponse.errorBody()!!, saveNewDocumentResponse.code())

    }
}
