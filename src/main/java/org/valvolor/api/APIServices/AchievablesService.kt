/*
 * Declares the Retrofit endpoints for a holder's goals, needs and goal actions. Each call builds
 * one HTTP request and returns an RxJava Observable of the raw Response, so HTTP error statuses
 * reach the subscriber as a Response to inspect rather than as an error, while network failures
 * still arrive as errors. Every call sends the session token as the SESSION_TOKEN query parameter.
 * The POST and PUT calls send a RequestBody that the caller has already built.
 */
package org.valvolor.api.APIServices

import io.reactivex.Observable
import okhttp3.RequestBody
import org.valvolor.api.Models.ActiveGoalsResponse
import org.valvolor.api.Models.ActiveNeedsResponse
import org.valvolor.api.Models.BHGoalResponse
import org.valvolor.api.Models.GoalActionWrapper
import org.valvolor.api.Models.GoalWrapper
import org.valvolor.api.Models.NeedResponse
import org.valvolor.api.Models.NeedWrapper
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AchievablesService {

    @POST("/api/v2/goals")
    fun submitNewGoal(
            @Body params:RequestBody,
            @Query("SESSION_TOKEN") sessionToken:String
    ): Observable<Response<GoalWrapper>>

    @GET("/api/v2/goals")
    fun getGoalsForHolder(
        @Query("homeless_id") homelessID:Int,
            @Query("touchpoint_id") touchpointID:Int,
            @Query("SESSION_TOKEN") sessionToken:String
    ): Observable<Response<BHGoalResponse>>

    @POST("/api/v2/needs")
    fun submitNewNeed(
            @Body params: RequestBody,
            @Query("SESSION_TOKEN") sessionToken: String
    ): Observable<Response<NeedWrapper>>

    /**
     * Status is nullable, and Retrofit drops a null query value, so passing null sends the v2
     * needs request with no status filter.
     */
    @GET("/api/v2/needs")
    fun getNeedsForHolder(
        @Query("homeless_id") homelessID: Int,
            @Query("SESSION_TOKEN") sessionToken:String,
            @Query("status") status:String?
    ): Observable<Response<ActiveNeedsResponse>>

    /**
     * Uses the same path as getNeedsForHolder but adds touchpoint_id and a required status, which
     * narrows the list to one touchpoint.
     */
    @GET("/api/v2/needs")
    fun getPendingNeedsFromTouchpointForHolder(
        @Query("homeless_id") homelessID: Int,
        @Query("touchpoint_id") touchpointID: Int,
        @Query("status") status:String,
            @Query("SESSION_TOKEN") sessionToken: String
    ): Observable<Response<ActiveNeedsResponse>>

    @POST("/api/v2/goal_actions")
    fun submitNewGoalAction(
            @Body params:RequestBody,
            @Query("SESSION_TOKEN") sessionToken:String
    ): Observable<Response<GoalActionWrapper>>

    /**
     * The v3 endpoint uses bracketed filter keys. pendingPayments defaults to 0 when called from
     * Kotlin, so the pending-payments relation key is sent on every call.
     */
    @GET("/api/v3/goal_actions")
    fun getGoalActionsForHolderWithPendingPayments(
            @Query("goal_actions[homeless_id][]") homelessID:Int,
            @Query("goal_actions[status]") status:String?,
            @Query("SESSION_TOKEN") sessionToken:String,
            @Query("goal_action[relations][pending_payments]{}") pendingPayments:Int = 0
    ): Observable<Response<ActiveGoalsResponse>>

    /**
     * actionId fills the {actionID} segment of the path.
     */
    @PUT("/api/v2/goal_actions/{actionID}")
    fun updateGoalAction(
            @Path("actionID") actionId: Int,
            @Body body:RequestBody,
            @Query("SESSION_TOKEN") sessionToken:String
    ): Observable<Response<GoalActionWrapper>>

    @PUT("/api/v2/needs/{needID}")
    fun updateNeed(
            @Path("needID") needId: Int,
            @Body body:RequestBody,
            @Query("SESSION_TOKEN") sessionToken:String
    ): Observable<Response<NeedResponse>>

    /**
     * Sends the same request as getGoalActionsForHolderWithPendingPayments, except that the
     * pending-payments value has no default and must be passed.
     */
    @GET("/api/v3/goal_actions")
    fun getGoalActionsForHolder(
            @Query("goal_actions[homeless_id][]") homelessID:Int,
            @Query("goal_actions[status]") status:String?,
            @Query("goal_action[relations][pending_payments]{}") pendingpayments:Int,
            @Query("SESSION_TOKEN") sessionToken:String
    ): Observable<Response<ActiveGoalsResponse>>

    /**
     * The three relation keys default to empty strings. Only null query values are dropped, so
     * these keys are still sent on every call, with empty values unless the caller sets them.
     */
    @GET("/api/v3/needs")
    fun getNeedsWithDonationsAndEncouragementsForHolder(
            @Query("needs[homeless_id][]") homelessID:Int,
            @Query("needs[status]") status:String?,
            @Query("SESSION_TOKEN") sessionToken:String,
            @Query("need[relations][donations]{}") donations:String = "",
            @Query("need[relations][encouragements]{}") encouragements:String = "",
            @Query("need[relations][homeless]{}") homeless:String = ""
    ): Observable<Response<ActiveNeedsResponse>>

}
