/*
 * Declares the v3 calls around a holder's team. The team preview and the favor list are fetched by
 * holder id in the path, and messages are fetched in pages. Posting a message and liking one both
 * return the resulting single message wrapper.
 */
package org.valvolor.api.APIServices

import io.reactivex.Observable
import okhttp3.RequestBody
import org.valvolor.api.Models.FavorExternalWrapper
import org.valvolor.api.Models.HolderTeamWrapper
import org.valvolor.api.Models.TeamMessageWrapper
import org.valvolor.api.Models.TeamMessagesWrapper
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TeamsService {

    @GET("/api/v3/holder_teams/{homelessId}")
    fun getTeamPreview(@Path("homelessId") homelessId: Int) : Observable<Response<HolderTeamWrapper>>

    /**
     * Unlike the preview and favor calls, this one puts the holder id in the query string. page
     * and per_page are both required.
     */
    @GET("/api/v3/team_messages")
    fun getTeamMessages(@Query("homeless_id") homelessId: Int,
                        @Query("page") pageNum: Int,
                        @Query("per_page") perPageNum: Int):
            Observable<Response<TeamMessagesWrapper>>

    @GET("/api/v3/holder_team_favors/{homelessId}")
    fun getFavorsForHolder(@Path("homelessId") homelessId: Int) : Observable<Response<FavorExternalWrapper>>

    /**
     * The caller builds the whole message body; no holder id or token is added here.
     */
    @POST("/api/v3/team_messages")
    fun postTeamMessage(@Body requestBody: RequestBody): Observable<Response<TeamMessageWrapper>>

    @POST("/api/v3/team_messages/{teamMessageId}/like")
    fun likeTeamMessage(@Path("teamMessageId") teamMessageId: Int):
            Observable<Response<TeamMessageWrapper>>
}
