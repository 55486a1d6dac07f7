/*
 * Wraps the v3 API calls behind a Lifecare visit form as RxJava Observables. Each method builds a
 * fresh service from Services.getAPIv3Service with subdomain and apiToken, and most also pass
 * sessionToken and subscribe on the io scheduler. Reads cover touchpoints, questions, goals,
 * pending goal actions and needs, and a second group changes the status of actions and needs.
 * submitForm runs beacon reactivation and then the touchpoint report in order, and folds both
 * results into one LCVFormSubmitResponse.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.TouchpointWrapper
import org.valvolor.app.Utils.Services
import org.joda.time.DateTime
import org.json.JSONObject

/**
 * apiToken and subdomain pick the service instance, while sessionToken is sent as an argument on
 * most individual calls.
 */
class LCVFormRepository(val sessionToken: String, val apiToken: String, val subdomain: String) {

    /**
     * The two private keys tag the map each submitForm stream emits, so the reduce step can tell a
     * holder result from a touchpoint result.
     */
    companion object {
        private const val BEACON_HOLDER = "BEACON_HOLDER"
        private const val TOUCHPOINT = "TOUCHPOINT"
        const val REACTIVATION_ERROR_MSG = "Whoops! We couldn't reactivate this beacon due to technical difficulties on our end. Please try again, and reach out to support@helpdesk.example if this error persists."
    }

    /**
     * Both fields start null and are filled by submitForm's reduce, so a field stays null if its
     * stream emitted nothing.
     */
    class LCVFormSubmitResponse(var holder: BeaconHolder? = null, var wrapper: TouchpointWrapper? = null)

    /**
     * Setting value directly follows the LiveData rule that it be called on the main thread.
     */
    fun getBeaconHolder(holder: BeaconHolder): LiveData<BeaconHolder> = MutableLiveData<BeaconHolder>().also { it.value = holder }

    /**
     * Unwraps the response so subscribers receive only its touchpoints list.
     */
    fun getPreviousTouchpointsForHolder(holderID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .getTouchPointsList(holderID)
                    .subscribeOn(Schedulers.io())
                    .flatMap { tpResponse -> io.reactivex.Observable.just(tpResponse.touchpoints) }

    fun getTouchpointQuestions() =
            Services.getAPIv3Service(subdomain, apiToken)
                    .getTouchpointQuestionsWithSliderOptions()
                    .subscribeOn(Schedulers.io())

    /**
     * Get the last Lifecare visit touchpoint using the API, sorting them by most recent
     * @return Observable<Touchpoint> emitting the most recent touchpoint, or an empty one if there is none
     */
    fun getLastLCV(beaconHolderId: Int):io.reactivex.Observable<Touchpoint> =  Services.getAPIv3Service(subdomain, apiToken)
            .getBeaconHolderTouchpoints(beaconHolderId, sessionToken)
            .subscribeOn(Schedulers.io())
            .flatMap { tpResponse ->

                val lcvs = tpResponse.touchpoints ?: mutableListOf()
                // An empty or null list goes to the false branch, so exactly one touchpoint is
                // emitted either way.
                when (lcvs.isNotEmpty()) {
                    true -> {
                        // The list is sorted in place with later dates first: the comparator
                        // returns 1 when p0 is earlier. With touchpoints on day 3 and day 5, day 5
                        // ends up at index 0.
                        lcvs.sortWith(Comparator { p0, p1 ->

                            val datetime1 = DateTime(p0?.date)
                            val datetime2 = DateTime(p1?.date)

                            when {
                                datetime1.isBefore(datetime2) -> 1
                                datetime1.isAfter(datetime2) -> -1
                                else -> 0
                            }
                        })

                        Observable.just(lcvs[0])
                    }
                    // A placeholder touchpoint is emitted instead of completing empty, so
                    // downstream flatMaps still run.
                    false -> Observable.just(Touchpoint.getEmptyTouchpoint())
                }
            }

    fun getGoals(beaconHolderID: Int, touchpointID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .getGoalsForHolder(beaconHolderID, touchpointID, sessionToken)
                    .subscribeOn(Schedulers.io())

    /**
     * Only actions with status "pending" are requested.
     */
    fun getActiveGoalActions(beaconHolderID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .getGoalActionsForHolder(beaconHolderID, sessionToken, "pending")
                    .subscribeOn(Schedulers.io())

    /**
     * Only needs with status "pending" are requested.
     */
    fun getActiveNeeds(beaconHolderID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .getNeedsForHolder(beaconHolderID, sessionToken, "pending")
                    .subscribeOn(Schedulers.io())

    /**
     * The cancel and complete methods below differ only in the status string and in whether a goal
     * action or a need is updated.
     */
    fun cancelGoalAction(actionID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .updateGoalActionStatus(actionID, "cancelled", sessionToken)
                    .subscribeOn(Schedulers.io())

    fun completeGoalAction(actionID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .updateGoalActionStatus(actionID, "completed", sessionToken)
                    .subscribeOn(Schedulers.io())

    fun cancelNeed(needID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .updateNeed(needID, "cancelled", sessionToken)
                    .subscribeOn(Schedulers.io())

    fun completeNeed(needID: Int) =
            Services.getAPIv3Service(subdomain, apiToken)
                    .updateNeed(needID, "completed", sessionToken)
                    .subscribeOn(Schedulers.io())

    /**
     * Sends a multipart form whose only field is unexit_holder set to the string "true".
     */
    private fun getUnexitHolderRequest(beaconID: String):io.reactivex.Observable<BeaconHolder> {
        val multipartOptions = MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartOptions.addFormDataPart("unexit_holder", true.toString())

        return Services.getAPIv3Service(subdomain, apiToken).updateBeaconHolder(beaconID,sessionToken, multipartOptions.build())
    }

    /**
     * Sets the beacon's state to ENABLE.
     */
    private fun getRenewBeaconRequest(beaconID: String):io.reactivex.Observable<BeaconHolder> =     Services.getAPIv3Service(subdomain, apiToken).updateBeaconHolderState(beaconID, BeaconHolder.BeaconState.ENABLE, sessionToken)



    /**
     * When reintegrating, the renew request starts only after the unexit request emits, and its
     * holder replaces the unexit result. If unexit errors or emits nothing, renew never runs.
     */
    private fun getReactivationRequest(beaconID: String, reintegrateHolder: Boolean) =
            if (reintegrateHolder) {
                getUnexitHolderRequest(beaconID).flatMap {
                    getRenewBeaconRequest(beaconID)
                }
            } else getRenewBeaconRequest(beaconID)

    /**
     * This sessionToken parameter shadows the property and goes where other calls put apiToken;
     * submitForm passes apiToken here.
     */
    private fun getTouchpointReportRequest(holderID: Int, jsonParams: JSONObject, sessionToken: String): io.reactivex.Observable<TouchpointWrapper> {
        val httpBody = jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return Services.getAPIv3Service(subdomain, sessionToken).reportNewTouchpoint(holderID, httpBody)
    }

    /**
     * concat subscribes to the touchpoint report only after the reactivation stream completes, so
     * an error in reactivation stops the report from being sent. Reduce keeps the first holder and
     * first wrapper it sees and emits a single response when both streams finish.
     */
    fun submitForm(holder: BeaconHolder, jsonParams: JSONObject, reintegrateHolder: Boolean = false): io.reactivex.Observable<LCVFormSubmitResponse> {


        return io.reactivex.Observable.concat(getReactivationRequest(holder.beaconId, reintegrateHolder)
                .flatMap { beaconHolder ->
                   Observable.just(hashMapOf<String, Any>(BEACON_HOLDER to beaconHolder))
                }
                .subscribeOn(Schedulers.io()),
                getTouchpointReportRequest(holder.id, jsonParams, apiToken)
                        .flatMap { touchpointWrapper ->
                            Observable.just(hashMapOf<String, Any>(TOUCHPOINT to touchpointWrapper))
                        }
                        .subscribeOn(Schedulers.io()))
                .reduce(LCVFormSubmitResponse()) { lcvFormSubmitResponse, hashMap ->
                    if (lcvFormSubmitResponse.holder == null && hashMap[BEACON_HOLDER] != null)
                        lcvFormSubmitResponse.holder = hashMap[BEACON_HOLDER] as BeaconHolder
                    if (lcvFormSubmitResponse.wrapper == null && hashMap[TOUCHPOINT] != null)
                        lcvFormSubmitResponse.wrapper = hashMap[TOUCHPOINT] as TouchpointWrapper
                    lcvFormSubmitResponse
                }
                .toObservable()
    }

    /**
     * Passes the JSON object itself to the service, while submitForm converts its JSON to a
     * request body.
     */
    fun changeMatch(id: Int, jsonParams: JSONObject) = Services.getAPIv3Service(subdomain, apiToken).changeGoalMatch(id, jsonParams, sessionToken).subscribeOn(Schedulers.io())

    /**
     * No subscribeOn is applied here, unlike the other calls, so the subscriber's scheduler
     * decides where it runs.
     */
    fun fetchToucpoint(touchpointID: Int) =  Services.getAPIv3Service(subdomain, apiToken).getTouchpoint(touchpointID)

}
