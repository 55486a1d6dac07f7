/*
 * Wraps the v3 API service calls behind a holder's profile screen: reading the holder, team,
 * encouragements, pending goals and needs, timeline, latest touchpoint and touchpoint questions;
 * changing need and goal action statuses; and submitting new goals, actions and needs. Each method
 * builds the service from subdomain and the api token in userSessionData, and most pass the
 * session token per call. Results are RxJava Observables; some methods call
 * subscribeOn(Schedulers.io()) and the rest leave threading to the caller. Private helpers build
 * the JSON bodies, and a new goal action is sent as two chained requests, goal first and then the
 * action.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Encouragement
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.TimelineItem
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services
import org.joda.time.DateTime
import org.json.JSONObject

class RedemptionProfileRepository(user: User, subdomain: String) :
    BaseRepository(user, subdomain) {

    /**
     * Sends the five stage names from getProfileStages along with the id and session token, and
     * returns the holder Observable unchanged.
     */
    fun fetchBeaconHolder(beaconID: String): Observable<BeaconHolder> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getBeaconHolder(beaconID, userSessionData.sessionToken, getProfileStages())
    }


    /**
     * Unwraps holderTeam from the team response; unlike the other calls, no session token is
     * passed here.
     */
    fun fetchHolderTeam(homelessId: Int): Observable<HolderTeam> = Services.getAPIv3Service(subdomain, userSessionData.apiToken)
        .getTeamPreview(homelessId)
        .subscribeOn(Schedulers.io())
        .flatMap {  _teamResponse  ->
            Observable.just(_teamResponse.holderTeam)
        }


    /**
     * Unwraps the list from the response; the cast needs the deserialized list to be an ArrayList
     * at runtime.
     */
    fun getEncouragements(beaconID: String): Observable<ArrayList<Encouragement>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getEncouragementsForHolder(beaconID, userSessionData.sessionToken)
            .flatMap { _encouragementsResponse ->
                Observable.just(_encouragementsResponse.encouragements as ArrayList<Encouragement>)
            }
    }

    /**
     * The "pending" argument is passed as the status filter, so only actions with that status are
     * requested.
     */
    fun getActiveGoals(homelessId: Int): Observable<List<GoalAction>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getGoalActionsForHolder(homelessId, userSessionData.sessionToken, "pending")
    }

    fun getActiveNeeds(homelessID: Int): Observable<List<Need>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getNeedsWithDonationsAndEncouragementsForHolder(
                homelessID,
                userSessionData.sessionToken,
                "pending"
            )
    }

    fun updateBeaconHolderBio(
        beaconID: String,
        newBioDescription: String
    ): Observable<BeaconHolder> {
        // The body is built first so the request carries the new description as JSON.
        val paramsFoBioUpdate = getParamsFoBioUpdate(newBioDescription)
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .updateBeaconHolder(beaconID, userSessionData.sessionToken, paramsFoBioUpdate)
    }

    /**
     * Produces {"bio_only": true, "description": "<text>"}; an empty description is sent as an
     * empty string, not dropped.
     */
    private fun getParamsFoBioUpdate(newBioDescription: String): RequestBody {
        val jsonObject = JSONObject()
        jsonObject.put("bio_only", true)
        jsonObject.put("description", newBioDescription)

        return jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * Emits exactly one item: the newest touchpoint, or the placeholder from
     * Touchpoint.getEmptyTouchpoint when the list is null or empty, so subscribers get a value
     * instead of an index error.
     */
    fun getLastTouchPoint(beaconHolderId: Int): Observable<Touchpoint> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getBeaconHolderTouchpoints(beaconHolderId, userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
            .flatMap { _tpResponse ->
                val touchpoints = _tpResponse.touchpoints

                if (!touchpoints.isNullOrEmpty()) {
                    // Sorts the response list in place, parsing both dates with DateTime on each
                    // comparison; returning 1 when lhs is earlier pushes later dates forward, e.g.
                    // touchpoints on day 3 and day 5 end up ordered day 5, day 3, and index 0 is
                    // taken.
                    touchpoints.sortWith(Comparator { lhs, rhs ->
                        val lhsDate = DateTime(lhs.date)
                        val rhsDate = DateTime(rhs.date)
                        // Newest touchpoint first
                        when {
                            lhsDate.isBefore(rhsDate) -> 1
                            lhsDate.isAfter(rhsDate) -> -1
                            else -> 0
                        }
                    })
                    Observable.just(touchpoints[0])
                } else {
                    Observable.just(Touchpoint.getEmptyTouchpoint())
                }
            }
    }

    /**
     * Same request as completeNeed, but without subscribeOn, so it runs on whatever scheduler the
     * caller subscribes with.
     */
    fun updateCompletedNeed(needId: Int): Observable<Need> =  Services.getAPIv3Service(subdomain, userSessionData.apiToken)
    .updateNeed(needId, "completed", userSessionData.sessionToken)

    /**
     * Same request as completeGoalAction, again without subscribeOn.
     */
    fun updateCompletedGoal(goalActionID: Int): Observable<GoalAction> =  Services.getAPIv3Service(subdomain, userSessionData.apiToken)
        .updateGoalActionStatus(goalActionID, "completed", userSessionData.sessionToken)


    /**
     * Unwraps the timeline list; like getEncouragements, the cast requires an ArrayList at
     * runtime.
     */
    fun getTimeLine(beaconID: String): Observable<ArrayList<TimelineItem>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getHolderTimeline(beaconID, userSessionData.sessionToken)
            .flatMap { _timelineResponse ->
                Observable.just(_timelineResponse.timeline as ArrayList<TimelineItem>)
            }
    }

    /**
     * Builds a new list on every call, in the order LIVE, EXITED, DRAFT, NEEDS_REVIEW, TEMPLATE.
     */
    private fun getProfileStages(): ArrayList<String> {
        var stages= ArrayList<String>()
        stages.add("LIVE")
        stages.add("EXITED")
        stages.add("DRAFT")
        stages.add("NEEDS_REVIEW")
        stages.add("TEMPLATE")

        return stages
    }

    fun getTouchpointQuestions(): Observable<List<TouchpointQuestion>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchpointQuestionsWithSliderOptions()
            .subscribeOn(Schedulers.io())
    }

    fun cancelGoalAction(actionID: Int): Observable<GoalAction> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .updateGoalActionStatus(actionID, "cancelled", userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    fun completeGoalAction(actionID: Int): Observable<GoalAction> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .updateGoalActionStatus(actionID, "completed", userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    fun cancelNeed(needID: Int): Observable<Need> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .updateNeed(needID, "cancelled", userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    fun completeNeed(needID: Int): Observable<Need> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .updateNeed(needID, "completed", userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    /**
     * achievable.id must be non-null or the !! throws before any request; since no goal or holder
     * id is given, the body carries homeless_id -1, no goal_id, and stake_match_amount only when
     * stakeAmount is above 0.
     */
    fun addStakeToGoal(achievable: GoalAction, stakeAmount: Float): Observable<GoalAction> {
        val json = generateGoalActionParams(achievable, stakeAmount = stakeAmount)

        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .updateGoalAction(achievable.id!!, json, userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    /**
     * achievable.goal must be non-null. The goal is posted first; its returned BHGoal supplies
     * goal_id for the action request, so if the goal request fails the action is never sent.
     */
    fun submitNewGoalAction(achievable: GoalAction, homelessId: Int): Observable<GoalAction> {
        val json = generateGoalParams(achievable.goal!!, homelessId)

        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .submitNewGoal(json, userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
            .flatMap { submitedGoal ->
                Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                    .submitNewGoalAction(
                        generateGoalActionParams(achievable, submitedGoal, homelessId),
                        userSessionData.sessionToken
                    )
            }
    }


    /**
     * The need and holder id go into a single JSON body; no follow-up request is made.
     */
    fun submitNewNeed(achievale: Need, homelessId: Int): Observable<Need> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .submitNewNeed(
                generateNeedParams(achievale, homelessId),
                userSessionData.sessionToken
            ).subscribeOn(Schedulers.io())
    }

    /**
     * Builds {"need": {"description", "homeless_id", "amount"?}}; a null amount counts as 0, so
     * amount is included only when positive, e.g. 25.0 is sent while null or 0 is left out.
     */
    private fun generateNeedParams(achievale: Need, homelessId: Int): JSONObject {
        val parent = JSONObject()
        val child = JSONObject()
        child.put("description", achievale.description)
        child.put("homeless_id", homelessId)
        if ((achievale.amount ?: 0f) > 0f)
            child.put("amount", achievale.amount)
        parent.put("need", child)
        return parent
    }

    /**
     * Builds {"goal_id"?, "goal_action": {"description", "homeless_id", "stake_match_amount"?}};
     * goal_id sits at the top level beside goal_action, not inside it, and appears only when a
     * submitted goal is passed.
     */
    private fun generateGoalActionParams(
        achievable: GoalAction,
        submitedGoal: BHGoal? = null,
        homelessId: Int = -1,
        stakeAmount: Float = 0f
    ): JSONObject {
        val parent = JSONObject()
        val child = JSONObject()
        child.put("description", achievable.description)
        child.put("homeless_id", homelessId)
        if (stakeAmount > 0f)
            child.put("stake_match_amount", stakeAmount)
        if (submitedGoal != null)
            parent.put("goal_id", submitedGoal.id)
        parent.put("goal_action", child)
        return parent
    }

    /**
     * Builds {"goal": {"homeless_id", "description"}} for the first request of
     * submitNewGoalAction.
     */
    private fun generateGoalParams(goal: BHGoal, homelessId: Int): JSONObject {
        val parent = JSONObject()
        val child = JSONObject()
        child.put("homeless_id", homelessId)
        child.put("description", goal.description)
        parent.put("goal", child)
        return parent
    }
}
