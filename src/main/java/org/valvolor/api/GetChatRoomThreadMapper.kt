/*
 * Turns a Retrofit chat-room-thread response into an Observable that emits the whole body once. If
 * the call failed, it throws a NetworkRequestError built from the error body, the status code and
 * details of the request.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.valvolor.api.Models.ChatRoomThreadResponse
import retrofit2.Response

internal object GetChatRoomThreadMapper : Function<Response<ChatRoomThreadResponse>, ObservableSource<out ChatRoomThreadResponse>> {
    override fun apply(response: Response<ChatRoomThreadResponse>): ObservableSource<out ChatRoomThreadResponse> {
        if (response.isSuccessful) {
            return Observable.just(response.body()!!)
        } else {
            // Builds "Method: POST " (or another verb) followed by the full request URL, read from
            // the raw OkHttp request.
            val url = "Method: " + response.raw().request.method + " " + response.raw().request.url
            val requestLog = RequestBodyLogger(response.raw().request).parseParams()
            throw object : NetworkRequestError(response.errorBody()!!, response.code(), requestLog, url){}
        }
    }
}
