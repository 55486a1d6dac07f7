package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.SightingHistoryResponse;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface to communicate with a user's sightings
 */

public interface SightingHistoryService
{

    /**
     * Get sighting history of a user id
     */
    @GET("/api/v2/users/{user_id}/sightings")
    Observable<Response<SightingHistoryResponse>> getSightingHistory(@Path("user_id") int user_id, @Query("page") int page, @Query("SESSION_TOKEN") String sessionToken);
}
