/*
 * Fetches encouragement chat rooms from the v3 API: a paged list of room previews, and one room's
 * thread by its id. Neither call passes a session token in the query.
 */
package org.valvolor.api.APIServices

import io.reactivex.Observable
import org.valvolor.api.Models.ChatRoomPreviewListResponse
import org.valvolor.api.Models.ChatRoomThreadResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatThreadsService {

    @GET("/api/v3/encouragement_chat_rooms")
    fun getChatRoomPreviewList(
            @Query("page") pageNum:Int,
            @Query("per_page") perPageNum:Int
    ): Observable<Response<ChatRoomPreviewListResponse>>

    @GET("/api/v3/encouragement_chat_rooms/{chatRoomId}")
    fun getChatRoomThread(
            @Path("chatRoomId") chatRoomId:Int
    ) : Observable<Response<ChatRoomThreadResponse>>
}
