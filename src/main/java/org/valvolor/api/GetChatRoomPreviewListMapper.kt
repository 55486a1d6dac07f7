/*
 * Unwraps a Retrofit chat-room preview list response, emitting the body as one item on 2xx codes
 * and throwing a NetworkRequestError holding error body, status, request log and method-and-URL
 * text otherwise.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ChatRoomPreviewListResponse
import retrofit2.Response

internal object GetChatRoomPreviewListMapper : Function<Response<ChatRoomPreviewListResponse>, ObservableSource<out ChatRoomPreviewListResponse>> {

    @Throws(Exception::class)
    override fun apply(response: Response<ChatRoomPreviewListResponse>): ObservableSource<out ChatRoomPreviewListResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            val url = "Method: " + response.raw()!!.request.method + " " + response.raw()!!
                .request
                .url
            val requestLog = RequestBodyLogger(response.raw()!!.request).parseParams()
            // Thrown from apply, so when used as a flatMap mapper it surfaces downstream as
            // onError instead of an emitted item.
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url) {}
        }
    }
}
