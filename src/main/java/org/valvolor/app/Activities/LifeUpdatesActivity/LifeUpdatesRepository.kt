/*
 * Fetches the life-updates data from the API v3 service, building the service on each call from
 * the subdomain and the session's API token. The goals and needs calls also pass the session token
 * and set no scheduler here. The touchpoint questions and touchpoints calls subscribe on the IO
 * scheduler. The touchpoints response is then filtered and sorted before it is emitted.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services
import org.joda.time.DateTime

class LifeUpdatesRepository(user: User, subdomain: String) : BaseRepository(user, subdomain) {

    fun getGoals(homelessId: Int): Observable<List<GoalAction>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken).getGoalActionsForHolder(homelessId, userSessionData.sessionToken)
    }

    fun getNeeds(homelessID: Int): Observable<List<Need>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken).getNeedsWithDonationsAndEncouragementsForHolder(homelessID, userSessionData.sessionToken)
    }

    fun getSDOHQuestions() : Observable<List<TouchpointQuestion>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getTouchpointQuestionsWithSliderOptions().subscribeOn(Schedulers.io())
    }

    fun getPreviousTouchpointsWithSDOHAnswersForHolder(holderID : Int) : Observable<List<Touchpoint>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getTouchPointsList(holderID).subscribeOn(Schedulers.io())
                .flatMap { tpResponse ->
                    // Newest touchpoints first
                    val filteredResponse = tpResponse.touchpoints
                            .filter { it.beaconHolder.id == holderID &&  !it.answers.isNullOrEmpty() }
                            .sortedWith(Comparator { tp1, tp2 ->
                                val time = DateTime(tp1.date)
                                val instant = DateTime(tp2.date)
                                // Returning 1 when tp1 is earlier puts later dates first. Ties
                                // return 0, and sortedWith is stable, so equal dates keep their
                                // response order.
                                if (time.isEqual(instant)) 0 else if (time.isBefore(instant)) 1 else -1
                            })

                    // Wrapping the list in Observable.just inside flatMap emits exactly one list
                    // per response.
                    Observable.just(filteredResponse)
                }
    }
}
