/*
 * Retrofit calls that page through newsfeed content: per-user feeds under v2, and v3 lists of
 * touchpoints, impact stories, redemptions, donations, needs, goal actions and categories. Each
 * returns the full Response wrapped in an Observable. None of the v3 calls sends a session token;
 * several instead carry int values under bracketed relation keys.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.Newsfeed;
import org.valvolor.api.Models.NewsfeedBeaconRedemptions;
import org.valvolor.api.Models.NewsfeedCategories;
import org.valvolor.api.Models.NewsfeedGoalActionsResponse;
import org.valvolor.api.Models.NewsfeedImpactStories;
import org.valvolor.api.Models.NewsfeedNeedsResponse;
import org.valvolor.api.Models.NewsfeedPaymentResponse;
import org.valvolor.api.Models.NewsfeedTouchpointsResponse;
import org.valvolor.api.Models.PartnerNewsFeed;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NewsfeedService {
    /**
     * Parameter order is items per page, then page number, the reverse of the v3 calls below.
     */
    @GET("/api/v2/users/{user_id}/newsfeed")
    Observable<Response<Newsfeed>> getCitygoerNewsfeed(@Path("user_id") int userId, @Query("num_items") int numberOfItems, @Query("page") int pageNumber, @Query("SESSION_TOKEN") String sessionToken);
    @GET("/api/v2/users/{user_id}/activity_history")
    Observable<Response<PartnerNewsFeed>> getPartnerNewsfeed(@Path("user_id") int userId, @Query("num_items") int numberOfItems, @Query("page") int pageNumber, @Query("SESSION_TOKEN") String sessionToken);
    /**
     * Each int is sent as its decimal text, so the caller chooses the value sent for the relation
     * key.
     */
    @GET("/api/v3/touchpoints")
    Observable<Response<NewsfeedTouchpointsResponse>> getTouchpoints(@Query("page") int pageNumber, @Query("per_page") int numberOfItems, @Query("touchpoint[relations][touchpoint_answers]{}") int boolean_true);
    @GET("/api/v3/impact_stories")
    Observable<Response<NewsfeedImpactStories>> getImpactStories();
    @GET("/api/v3/beacon_redemptions")
    Observable<Response<NewsfeedBeaconRedemptions>> getRedemptions(@Query("page") int pageNumber, @Query("per_page") int numberOfItems, @Query("beacon_redemption[relations][user]{}") int boolean_true, @Query("beacon_redemption[relations][homeless]{}") int boolean_true_1);
    @GET("/api/v3/beacon_donations")
    Observable<Response<NewsfeedPaymentResponse>> getDonations(@Query("page") int pageNumber, @Query("per_page") int numberOfItems, @Query("beacon_donation[relations][user]{}") int boolean_true, @Query("beacon_donation[relations][homeless]{}") int boolean_true_1);
    /**
     * needs[is_fulfilled] is sent as true or false; a null status string omits needs[status].
     */
    @GET("/api/v3/needs")
    Observable<Response<NewsfeedNeedsResponse>> getNeeds(@Query("page") int pageNumber, @Query("per_page") int numberOfItems, @Query("needs[status]") String status_of_need, @Query("need[relations][homeless]{}") int boolean_true, @Query("need[relations][donations]{}") int boolean_true_1, @Query("need[relations][encouragements]{}") int boolean_true_2, @Query("needs[is_fulfilled]") boolean show_fulfilled_needs);
    /**
     * completed fills goal_actions[status][] once; action_type is sent as a plain query value.
     */
    @GET("/api/v3/goal_actions")
    Observable<Response<NewsfeedGoalActionsResponse>> getGoalActions(@Query("page") int pageNumber, @Query("per_page") int numberOfItems, @Query("goal_actions[status][]") String completed, @Query("goal_action[relations][homeless]{}") int boolean_true, @Query("goal_action[relations][pending_payments]{}") int boolean_true_1, @Query("goal_actions[action_type]") String action_type);
    @GET("/api/v3/newsfeed_categories")
    Observable<Response<NewsfeedCategories>> getNewsfeedCategories();
}
