/*
 * Unwraps a Retrofit documents response, emitting only the holderDocuments list from the wrapper
 * on 2xx codes.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList
import org.valvolor.api.Models.Document
import org.valvolor.api.Models.DocumentsWrapper
import retrofit2.Response

internal object GetAllDocumentsMapper :
    Function<Response<DocumentsWrapper>, ObservableSource<out ArrayList<Document>>> {

    @Throws(Exception::class)
    override fun apply(response: Response<DocumentsWrapper>): ObservableSource<out ArrayList<Document>> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!.holderDocuments)
        } else {
            // Unlike the sibling mappers, the error here carries just the error body and status
            // code, with no request log or URL line.
            throw NetworkRequestError(response.errorBody()!!, response.code())
        }
    }
}
