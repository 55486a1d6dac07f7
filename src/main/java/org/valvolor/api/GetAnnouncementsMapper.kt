/*
 * Unwraps a Retrofit announcements response: 2xx replies emit the body once and complete, and
 * other codes throw a NetworkRequestError holding the error body, status, request log and
 * method-and-URL text.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.AnnouncementsModel
import retrofit2.Response

internal object GetAnnouncementsMapper :
    Function<Response<AnnouncementsModel>, ObservableSource<out AnnouncementsModel>> {

    @Throws(Exception::class)
    override fun apply(response: Response<AnnouncementsModel>): ObservableSource<out AnnouncementsModel> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()!!
                .request
                .url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            // The empty object body makes an anonymous subclass, so NetworkRequestError must be
            // open or abstract for this to compile.
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
