package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.valvolor.api.Models.ProximityEventReportResponse;
import org.valvolor.api.Models.ProximityEventsApiResponse;
import org.valvolor.api.Models.SightingsApiResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for sightings
 */
public interface SightingsService {

    /**
     * Reports a sighted beacon to the user proximity events api at /api/v2/users/{user_id}/proximity_events
     */
    @POST("/api/v2/users/{user_id}/proximity_events")
    Observable<Response<ProximityEventReportResponse>> reportSightedBeacon(@Path("user_id") int userId, @Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Retrieves the sightings for a user_id (ie gets all beacons that they have seen)
     */
    @GET("/api/v2/users/{user_id}/sightings")
    Observable<Response<SightingsApiResponse>> listUserSightings(@Path("user_id") int userId, @Query("page") int page, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Retrieves the proximity events for a user_id
     */
    @GET("/api/v2/users/{user_id}/proximity_events")
    Observable<Response<ProximityEventsApiResponse>> listUserProximityEvents(@Path("user_id") int userId, @Query("page") int page, @Query("SESSION_TOKEN") String sessionToken);
}
