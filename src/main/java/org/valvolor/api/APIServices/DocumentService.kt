/*
 * Declares the Retrofit calls for holder documents. These list documents for one holder or with no
 * filter, fetch, upload or delete a single document, and download a file from a given URL.
 */
package org.valvolor.api.APIServices

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.valvolor.api.Models.DocumentWrapper
import org.valvolor.api.Models.DocumentsWrapper
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface DocumentService {

    @GET("/api/v3/holder_documents")
    fun getAllDocumentsForHolder(@Query("holder_documents[homeless_id]") homelessID: Int):Observable<Response<DocumentsWrapper>>

    @GET("/api/v3/holder_documents")
    fun getAllDocuments():Observable<Response<DocumentsWrapper>>

    /**
     * An absolute docURL replaces the base URL for this request. The body comes back unparsed as a
     * raw ResponseBody.
     */
    @GET
    fun downloadFileFromURL(@Url docURL: String): Observable<Response<ResponseBody>>

    @Multipart
    @POST("/api/v3/holder_documents")
    fun submitDocument(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<Response<DocumentWrapper>>

    @DELETE("/api/v3/holder_documents/{document_id}")
    fun deleteDocument(@Path("document_id") documentID: Int): Observable<Response<DocumentWrapper>>

    @GET("/api/v3/holder_documents/{document_id}")
    fun getDocumentDetails(@Path("document_id") documentID: Int): Observable<Response<DocumentWrapper>>
}
