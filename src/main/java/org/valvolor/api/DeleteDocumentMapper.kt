/*
 * Treats any 2xx delete as done without reading the body. On other statuses it throws a plain
 * NetworkRequestError that holds only the error body and the code.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.Document
import org.valvolor.api.Models.DocumentWrapper

internal object DeleteDocumentMapper : Function<retrofit2.Response<DocumentWrapper>, ObservableSource<out Document?>> {

    override fun apply(t: retrofit2.Response<DocumentWrapper>): ObservableSource<out Document> {
        if (t.isSuccessful) {
            // Emits a newly constructed Document(), since the response body is never read.
            return Observable.just(Document())
        } else {
            throw NetworkRequestError(t.errorBody()!!, t.code())
        }
    }

}
