/*
 * Retrofit calls for listing matches, fetching one by numeric id and updating a goal action with a
 * prebuilt body, each returning the full Response.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.valvolor.api.Models.GoalActionWrapper;
import org.valvolor.api.Models.MatchDetailResponse;
import org.valvolor.api.Models.MatchResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MatchService {

    @GET("/api/v2/matches")
    Observable<Response<MatchResponse>> getMatchList(@Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/matches/{match_id}")
    Observable<Response<MatchDetailResponse>> getMatch(@Path("match_id") int matchId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * The id path segment is the goal action's id, not a match id; the token still goes in
     * SESSION_TOKEN.
     */
    @PUT("/api/v2/goal_actions/{id}")
    Observable<Response<GoalActionWrapper>> changeGoalMatch(@Path("id") int id, @Body RequestBody body, @Query("SESSION_TOKEN") String token);
}
