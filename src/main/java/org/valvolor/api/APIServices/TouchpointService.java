package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.valvolor.api.Models.DeterminantRanksWrapper;
import org.valvolor.api.Models.TouchpointQuestionsWrapper;
import org.valvolor.api.Models.TouchpointWrapper;
import org.valvolor.api.Models.TouchpointsApiResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The /api/v3 calls pass no session token, while the /nonprofits calls send SESSION_TOKEN as a
 * query. getTouchpointQuestions is overloaded, so the argument's type picks the endpoint. An int
 * argument queries /api/v3 filtered by determinant rank id. A String argument is taken as a
 * session token and hits the nonprofit endpoint. listTouchpoints and listTouchpointsForHolder
 * share a path; the latter adds the touchpoints[homeless_id] filter. On reportNewTouchpoint the
 * header fixes the sent Content-Type as JSON, whatever media type the body was built with.
 */
public interface TouchpointService {
    /**
     * Get a single touchpoint by id
     */

    @GET("/api/v3/touchpoints/{id}")
    Observable<Response<TouchpointWrapper>> getTouchpoint(@Path("id") int id);


    /**
     * Get questions for touchpoints
     */
    @GET("/api/v3/touchpoint_questions")
    Observable<Response<TouchpointQuestionsWrapper>> getTouchpointQuestions(@Query("touchpoint_question[relations][slider_options][relations][determinant_rank][id]") int rank);
    /**
     * Get all the touchpoints for the logged in user
     */
    @GET("/api/v3/touchpoints")
    Observable<Response<TouchpointsApiResponse>> listTouchpoints();


    /**
     * Reports a new touchpoint
     */
    @Headers({"Content-Type: application/json"})
    @POST("/api/v3/touchpoints")
    Observable<Response<TouchpointWrapper>> reportNewTouchpoint(@Body RequestBody body);

    /**
     * Get the determinant ranks
     */
    @GET("/api/v3/determinant_ranks")
    Observable<Response<DeterminantRanksWrapper>> getDeterminantRanks();

    /**
     * Get touchpoint questions for the logged in nonprofit
     */
    @Headers({"Content-Type: application/json"})
    @GET("/nonprofits/touchpoint_questions")
    Observable<Response<TouchpointQuestionsWrapper>> getTouchpointQuestions(@Query("SESSION_TOKEN") String sessionToken);


    /**
     * Get list of touchpoints for the logged in nonprofit
     */
    @Headers({"Content-Type: application/json"})
    @GET("/nonprofits/user/{user_id}/touchpoints")
    Observable<Response<TouchpointsApiResponse>> listPartnerTouchpoints(@Path("user_id") int userId, @Query("page") int page, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Get list of touchpoints for a beacon holder
     */
    @Headers({"Content-Type: application/json"})
    @GET("/api/v3/touchpoints")
    Observable<Response<TouchpointsApiResponse>> listTouchpointsForHolder(@Query("touchpoints[homeless_id]") int holder_id);

    /**
     * Get a specific touchpoints history for the logged in nonprofit
     */
    @Headers({"Content-Type: application/json"})
    @GET("/nonprofits/homeless/{beacon_holder_id}/touchpoints.json")
    Observable<Response<TouchpointsApiResponse>> getBeaconHolderTouchpoints(@Path("beacon_holder_id") int beacon_holder_id, @Query("SESSION_TOKEN") String sessionToken);

}
