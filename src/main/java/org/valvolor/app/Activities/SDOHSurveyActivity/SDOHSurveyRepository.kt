/*
 * Wraps the v3 API service for the survey screen and exposes each call as an RxJava Observable.
 * Each method builds a service from the subdomain and a token: either the constructor's apiToken
 * or the one in userSessionData from BaseRepository. Most methods move the network work onto the
 * io scheduler. Two methods post-process touchpoint lists: one keeps a holder's answered
 * touchpoints newest first, and the other reduces the list to the single latest touchpoint.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.TouchpointWrapper
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services
import org.json.JSONObject

class SDOHSurveyRepository(user: User, subdomain: String, val apiToken: String) :
    BaseRepository(user, subdomain) {
    
    fun getSDOHQuestions(): Observable<List<TouchpointQuestion>> {
        return Services.getAPIv3Service(subdomain, apiToken)
            .getTouchpointQuestionsWithSliderOptions()
            .subscribeOn(Schedulers.io())
    }
    
    /**
     * No subscribeOn is set here, so the request runs on whatever scheduler the caller subscribes
     * on; only goal actions with the "pending" status are requested.
     */
    fun getActiveGoals(homelessId: Int): Observable<List<GoalAction>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getGoalActionsForHolder(homelessId, userSessionData.sessionToken, "pending")
    }
    
    fun submitForm(holder: BeaconHolder, jsonParams: JSONObject): Observable<TouchpointWrapper> {
        // The JSON object is serialized to a string and sent, together with the holder's id, as a
        // UTF-8 JSON request body.
        val body = jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .reportNewTouchpoint(holder.id, body)
            .subscribeOn(Schedulers.io())
    }
    
    fun fetchTouchpoint(touchpointID: Int): Observable<Touchpoint> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchpoint(touchpointID)
            .subscribeOn(Schedulers.io())
    }
    
    fun getPreviousTouchpointsForHolder(holderID: Int): Observable<List<Touchpoint>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchPointsList(holderID)
            .subscribeOn(Schedulers.io())
            .flatMap { tpResponse ->
                // Touchpoints of this holder that have answers, newest first
                Observable.just(tpResponse.touchpoints
                    .filter { touchpoint: Touchpoint ->
                        (touchpoint.beaconHolder.id == holderID) && !(touchpoint.answers.isNullOrEmpty()) 
                    }.sortedWith { p1: Touchpoint, p2: Touchpoint -> 
                        val jodaP1 = org.joda.time.DateTime(p1.date)
                        // Both dates are parsed again with Joda on every comparison; sortedWith is
                        // stable, so touchpoints with equal dates keep the order the server
                        // returned.
                        val jodaP2 = org.joda.time.DateTime(p2.date)

                        when {
                            jodaP1.isEqual(jodaP2) -> 0
                            // The order is reversed: if p1 is at 10:00 and p2 at 11:00, p1 is
                            // before p2, so 1 places p1 after p2, which puts the newest first.
                            jodaP1.isBefore(jodaP2) -> 1
                            else -> -1
                        }
                    })
            }
    }
    
    fun getLastLCV(beaconHolderId: Int): Observable<Touchpoint> {
        return Services.getAPIv3Service(subdomain, apiToken)
            .getBeaconHolderTouchpoints(beaconHolderId, userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
            .flatMap { tpResponse ->
                val touchpoints: MutableList<Touchpoint> = tpResponse.touchpoints ?: mutableListOf()

                if (touchpoints.isNotEmpty()) {
                    // Newest first, so the first element is the latest touchpoint
                    touchpoints.sortWith { p1, p2 -> 
                        val jodaP1 = org.joda.time.DateTime(p1.date)
                        val jodaP2 = org.joda.time.DateTime(p2.date)
                        
                        when {
                            // sortWith reorders the fetched list in place; an earlier p1 returns 1
                            // and moves back, so index 0 ends up holding the latest date, and
                            // equal dates compare as 0.
                            jodaP1.isBefore(jodaP2) -> 1
                            jodaP1.isAfter(jodaP2) -> -1
                            else -> 0
                        }
                    }

                    Observable.just(touchpoints[0])
                } else {
                    // With no touchpoints, the stream still emits one placeholder touchpoint
                    // instead of completing empty, so subscribers always receive a value.
                    Observable.just(Touchpoint.getEmptyTouchpoint())
                }
            }
    }
}
