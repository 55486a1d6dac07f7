/*
 * Retrofit interface for the beacon-holder endpoints, covering holder lists and lookups, messages
 * and replies, state changes, announcements and subscriptions. Each method returns an RxJava
 * Observable that performs the HTTP call when subscribed, and every method except
 * sendMessageToBeaconHolderWithNeed sends the session token as a SESSION_TOKEN query parameter.
 * Methods returning Observable<Response<T>> emit the response for any HTTP status, so callers
 * check isSuccessful themselves; only network or conversion failures arrive as errors. Paths begin
 * with a slash, so Retrofit resolves them against the base URL's host and drops any path on the
 * base URL.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.valvolor.api.Models.AnnouncementsModel;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.BeaconHolderListWrapper;
import org.valvolor.api.Models.EncouragementWrapper;
import org.valvolor.api.Models.EncouragementsWrapper;
import org.valvolor.api.Models.FollowBeaconHolderResponse;
import org.valvolor.api.Models.ReplyWrapper;
import org.valvolor.api.Models.SearchResult;
import org.valvolor.api.Models.SuccessResponse;
import org.valvolor.api.Models.TimelineWrapper;
import org.valvolor.api.Models.UserHolder;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BeaconHolderService {


    /**
     * Both arguments use the name profile_stage[], so Retrofit appends that parameter twice, once
     * per value; a null argument omits its occurrence.
     */
    @GET("/api/v2/homelesses")
    Observable<Response<BeaconHolderListWrapper>> getBeaconHolders(@Query("SESSION_TOKEN") String sessionToken,
                                                                   @Query("profile_stage[]") String excludeArchived,
                                                                   @Query("profile_stage[]") String onlyPendingSelected);

    @GET("/api/v3/samaritan_members/{user_id}")
    Observable<Response<UserHolder>> getHolderFromUserId(@Path("user_id") String user_id, @Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/homelesses/beacon_holder_of_the_day")
    Observable<Response<BeaconHolder>> getFeaturedBeaconHolder(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * Unlike its neighbours this returns the bare body: a non-2xx status arrives as an
     * HttpException error instead of a Response.
     */
    @GET("/api/v2/homelesses/{beacon_id}")
    Observable<BeaconHolder> getHolder(@Path("beacon_id") String beaconId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Same path as getHolder, with an extra profile_stage query and the full Response for status
     * checks.
     */
    @GET("/api/v2/homelesses/{beacon_id}")
    Observable<Response<BeaconHolder>> getHolderWithResponse(@Path("beacon_id") String beaconId,
                                                             @Query("profile_stage") String profileStage, @Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/homelesses/{beacon_id}/timeline")
    Observable<Response<TimelineWrapper>> getHolderTimeline(@Path("beacon_id") String beacod_id, @Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/homelesses/{beacon_id}/encouragements")
    Observable<Response<EncouragementsWrapper>> getEncouragements(@Path("beacon_id") String beaconId, @Query("SESSION_TOKEN") String sessionToken);

    @POST("/api/v2/homelesses/{beacon_id}/encouragements")
    Observable<Response<EncouragementsWrapper>> sendMessageToBeaconHolder(@Path("beacon_id") String beaconId, @Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * page and per_page select a slice of the list; the boolean is sent as the text true or false.
     */
    @GET("/api/v2/homelesses")
    Observable<Response<BeaconHolderListWrapper>> getLowIncomeBeaconHolders(@Query("SESSION_TOKEN") String sessionToken,
                                                                            @Query("profile_stage") String profileStage, @Query("order_by_average_income") boolean onlyInLowIncomeCommunityBool, @Query("page") int page, @Query("per_page") int numberPerPage);

    @GET("/api/v2/homelesses/find_beacon_holders")
    Observable<Response<SearchResult>> searchForBeaconHoldersHandle(@Query("SESSION_TOKEN") String sessionToken, @Query("handle_to_find") String handleToFind, @Query("profile_stage") String profileStageForAllHolders);

    /**
     * Both the holder id and the message id fill path segments; the body is sent as given.
     */
    @PUT("/api/v2/homelesses/{beacon_id}/encouragements/{id}")
    Observable<Response<EncouragementWrapper>> updateEncouragementState(@Path("beacon_id") String beaconId, @Path("id") String messageId, @Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    @POST("/api/v2/encouragement_replies")
    Observable<Response<ReplyWrapper>> replyMessage(@Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/encouragement_replies/{MESSAGE_ID}")
    Observable<Response<ReplyWrapper>> getReplyMessage(@Path("MESSAGE_ID") String messageId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * state is inserted as a path segment, so the caller's string chooses the endpoint after the
     * holder id.
     */
    @PUT("/api/v2/homelesses/{beaconId}/{state}")
    Observable<Response<BeaconHolder>> updateBeaconHolderState(@Path("beaconId") String beaconId, @Path("state") String state, @Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/highlights")
    Observable<Response<AnnouncementsModel>> getAnnouncements(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * Same method and path as subscribe below; the two differ only in the type the response body
     * is converted to.
     */
    @POST("/api/v2/homelesses/{beaconId}/subscriptions")
    Observable<Response<FollowBeaconHolderResponse>> followBeaconHolder(@Path("beaconId") String beaconId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * The only call here without a SESSION_TOKEN query; everything it sends goes in the request
     * body.
     */
    @POST("/api/v3/need_encouragements")
    Observable<Response<EncouragementsWrapper>> sendMessageToBeaconHolderWithNeed(@Body RequestBody body);

    @POST("/api/v2/homelesses/{beaconID}/subscriptions")
    Observable<Response<SuccessResponse>> subscribe(@Path("beaconID") String beaconId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Uses DELETE on the same path that subscribe posts to.
     */
    @DELETE("/api/v2/homelesses/{beaconID}/subscriptions")
    Observable<Response<SuccessResponse>> unsubscribe(@Path("beaconID") String beaconId, @Query("SESSION_TOKEN") String sessionToken);
}
