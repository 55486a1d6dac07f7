/*
 * Wraps the v3 API calls the beacon renewal summary needs: touchpoint questions, a holder's past
 * touchpoints, the beacon holder, one touchpoint, and a holder's pending goals and needs. Every
 * method gets the service from the subdomain and the user's API token, then returns an Observable
 * set to subscribe on the IO scheduler, so the caller picks the thread it observes on.
 */
package org.valvolor.app.Activities.LifecareVisitSummary

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class BeaconRenewalRepository(subdomain: String, userSessionData: User): BaseRepository(userSessionData, subdomain)
{
    fun fetchTouchpointQuestions(): Observable<List<TouchpointQuestion>>
    {
        // The service is requested again on each call rather than held in a field, so a changed
        // token or subdomain in the session data is picked up on the next fetch.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchpointQuestionsWithSliderOptions()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Subscribers receive only the touchpoints list, unwrapped from the response object by
     * flatMap.
     */
    fun getPreviousTouchpointsForHolder(holderID: Int): Observable<List<Touchpoint>>
    {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchPointsList(holderID)
            .subscribeOn(Schedulers.io())
            .flatMap { tpResponse -> Observable.just(tpResponse.touchpoints) }
    }

    fun fetchHolder(beaconID: String) : Observable<BeaconHolder>
    {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getBeaconHolder(beaconID, userSessionData.sessionToken, arrayListOf(""))
            .subscribeOn(Schedulers.io())
    }

    fun fetchTouchpoint(touchpointID: Int): Observable<Touchpoint>
    {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchpoint(touchpointID)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Only goal actions with status "pending" are asked for, and the session token is sent with
     * the API token; the emitted list is cast, not copied, to ArrayList.
     */
    fun fetchGoals(holderID: Int): Observable<ArrayList<GoalAction>>
    {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getGoalActionsForHolder(holderID, userSessionData.sessionToken, "pending")
            .subscribeOn(Schedulers.io())
            .flatMap { goals -> Observable.just(goals as ArrayList<GoalAction>) }
    }

    /**
     * Same pattern as fetchGoals, for needs filtered to "pending".
     */
    fun fetchNeeds(holderID: Int): Observable<ArrayList<Need>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getNeedsForHolder(holderID, userSessionData.sessionToken, "pending")
            .subscribeOn(Schedulers.io())
            .flatMap { needs -> Observable.just(needs as ArrayList<Need>) }
    }
}
