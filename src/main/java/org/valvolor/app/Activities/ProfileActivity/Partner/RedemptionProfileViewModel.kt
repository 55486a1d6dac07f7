/*
 * Loads and edits the profile of one beacon holder, exposing each part of it as LiveData for a
 * screen to observe. loadData fetches the holder first, then uses its id and beaconId to start
 * parallel requests for team, timeline, encouragements, needs, goals, last touchpoint and goal
 * suggestions. Each request marks a named flag in loadedFlags when it finishes, and the loading
 * indicator is cleared once every flag in the map is true. The remaining methods complete, cancel,
 * add or stake achievables by list position and require the holder and lists to have been loaded
 * first. Goal and need lists always end in a button entry that setupAchievableListWithButton
 * rebuilds after every change.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Encouragement
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.TimelineItem
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileViewModel
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.ButtonAchievable
import org.valvolor.app.Utils.CrashlyticsHelper

/**
 * beaconID is the id used to fetch the holder both in loadData and after a matchable goal
 * completion, while the nested requests use ids taken from the fetched holder instead.
 */
class RedemptionProfileViewModel(var beaconID: String, val isNearBy: Boolean, val user: User, val repository: RedemptionProfileRepository) : BaseViewModel(user) {

    /**
     * Gate for updateProfileBio: the request is sent only while this is true, and it is reset to
     * false after a successful save.
     */
    var profiledEdited = false
    /**
     * Completion flags keyed by the companion constants, starting with eight keys; loadData
     * replaces the map with a six-key one, and setLoadedForFlag inserts any other key it is given.
     */
    var loadedFlags = hashMapOf(
            TIMELINE to false,
            BEACON_HOLDER to false,
            ACTIVE_NEEDS to false,
            ACTIVE_GOALS to false,
            LAST_LCV to false,
            ENCOURAGEMENTS to false,
            GOAL_SUGGESTIONS to false,
            TEAM to false
    )
    val beaconHolder = MutableLiveData<BeaconHolder>()
    val encouragements = MutableLiveData<ArrayList<Encouragement>>(arrayListOf())
    val timeline = MutableLiveData<ArrayList<TimelineItem>>(arrayListOf())
    val activeGoals = MutableLiveData<ArrayList<Achievable>>(arrayListOf())
    val activeNeeds = MutableLiveData<ArrayList<Achievable>>(arrayListOf())
    /**
     * Starts as an empty touchpoint rather than null so observers always get a value, and falls
     * back to one again when the request fails.
     */
    val lastLCV = MutableLiveData<Touchpoint>(Touchpoint.getEmptyTouchpoint())
    /**
     * Starts with the default suggestion list and is replaced only when the touchpoint questions
     * load successfully.
     */
    val goalSuggestions: MutableLiveData<ArrayList<String>> = MutableLiveData(GOAL_DEFAULT_SUGGESTIONS)
    val successMessage = MutableLiveData("")
    val touchpoints: ArrayList<Touchpoint> = ArrayList()
    /**
     * Nullable because a failed team request stores null instead of leaving the previous team.
     */
    val team = MutableLiveData<HolderTeam?>()

    /**
     * ANDs all flag values together, so one false flag keeps the result false; the map is never
     * empty here, so reduce has a first element.
     */
    private fun isLoadingCompleted(): Boolean {
        return loadedFlags.values.reduce { acc, b -> acc && b }
    }

    /**
     * Only ever clears the loading state, never sets it, so the true state comes from the caller
     * that started the load. Example: after five of the six loadData flags are true, the sixth
     * call makes every value true and calls setLoading(false).
     */
    private fun setLoadedForFlag(flag: String, loaded: Boolean) {
        Log.d(TAG, "FLAG => $flag: $loaded")
        loadedFlags[flag] = loaded
        val loadingDataCompleted = isLoadingCompleted()
        Log.d(TAG, "loadingDataCompleted.value  => ${loadingDataCompleted}")
        if (loadingDataCompleted) {
            setLoading(false)
        }
    }

    /**
     * Clears the four list-backed LiveData so observers do not show the previous holder's data
     * while a reload is running.
     */
    private fun resetState() {
        encouragements.value = arrayListOf()
        timeline.value = arrayListOf()
        activeGoals.value = arrayListOf()
        activeNeeds.value = arrayListOf()
    }

    override fun loadData() {
        // Loading is set before the flags are replaced so the indicator stays on until the
        // callbacks below mark their flags.
        setLoading(true)
        resetState()
        // TEAM and GOAL_SUGGESTIONS are left out of this map; they enter it only when their own
        // callbacks call setLoadedForFlag, so completion is judged on the keys present at that
        // moment.
        loadedFlags = hashMapOf(
                TIMELINE to false,
                BEACON_HOLDER to false,
                ACTIVE_NEEDS to false,
                ACTIVE_GOALS to false,
                LAST_LCV to false,
                ENCOURAGEMENTS to false
        )
        disposables.add(
                repository.fetchBeaconHolder(beaconID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ holder ->
                            setLoadedForFlag(BEACON_HOLDER, true)
                            // The holder is published before the dependent requests start, so
                            // later methods reading beaconHolder.value see this holder.
                            beaconHolder.value = holder
                            // Team, needs, goals and last touchpoint are requested by holder.id,
                            // while timeline and encouragements use holder.beaconId.
                            disposables.add(repository.fetchHolderTeam(holder.id)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ team ->
                                        this.team.value = team
                                        setLoadedForFlag(TEAM, true)
                                    }, { t ->
                                        CrashlyticsHelper().logError(t)
                                        // Each nested request marks its flag on both success and
                                        // failure, storing an empty or null default, so one failed
                                        // request cannot keep the loading state on.
                                        this.team.value = null
                                        setLoadedForFlag(TEAM, true)
                                    }))
                            disposables.add(
                                    repository.getTimeLine(holder.beaconId)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ list ->
                                                timeline.value = list
                                                setLoadedForFlag(TIMELINE, true)
                                            }, { t ->
                                                CrashlyticsHelper().logError(t)
                                                timeline.value = arrayListOf()
                                                setLoadedForFlag(TIMELINE, true)
                                            })
                            )

                            disposables.add(
                                    repository.getEncouragements(holder.beaconId)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ enList ->
                                                encouragements.value = ArrayList(enList.filter { !it.read })
                                                setLoadedForFlag(ENCOURAGEMENTS, true)
                                            }, { t: Throwable ->
                                                CrashlyticsHelper().logError(t)
                                                encouragements.value = arrayListOf()
                                                setLoadedForFlag(ENCOURAGEMENTS, true)
                                            })
                            )

                            disposables.add(
                                    repository.getActiveNeeds(holder.id)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ list ->
                                                activeNeeds.value = setupAchievableListWithButton(list as ArrayList<Achievable>, false)
                                                setLoadedForFlag(ACTIVE_NEEDS, true)
                                            }, { t ->
                                                CrashlyticsHelper().logError(t)
                                                activeNeeds.value = arrayListOf()
                                                setLoadedForFlag(ACTIVE_NEEDS, true)
                                            })
                            )

                            disposables.add(
                                    repository.getActiveGoals(holder.id)
                                            .subscribeOn(Schedulers.newThread())
                                            .flatMap {
                                                // Splits the goal list into single items so each one
                                                // can have the owning holder attached before being
                                                // collected back into one list.
                                                Observable.fromIterable(it)
                                            }.map {
                                                it.holder = holder
                                                it
                                            }
                                            .reduce(ArrayList<GoalAction>(), { list, goalAction ->
                                                list.add(goalAction)
                                                list
                                            }).toObservable().observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                activeGoals.value = setupAchievableListWithButton(it as ArrayList<Achievable>, true)
                                                setLoadedForFlag(ACTIVE_GOALS, true)
                                            }, { t: Throwable ->
                                                CrashlyticsHelper().logError(t)
                                                activeGoals.value = arrayListOf()
                                                setLoadedForFlag(ACTIVE_GOALS, true)
                                            })
                            )
                            disposables.add(
                                    repository.getLastTouchPoint(holder.id).subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ touchpoint ->
                                                lastLCV.value = touchpoint
                                                setLoadedForFlag(LAST_LCV, true)
                                            }, { t: Throwable ->
                                                CrashlyticsHelper().logError(t)
                                                lastLCV.value = Touchpoint.getEmptyTouchpoint()
                                                setLoadedForFlag(LAST_LCV, true)
                                            })
                            )
                            // Has no subscribeOn, so the request runs wherever the repository
                            // observable runs, and only the filtering step is moved to the
                            // computation scheduler.
                            disposables.add(repository.getTouchpointQuestions()
                                    .observeOn(Schedulers.computation())
                                    .flatMap {
                                        // Keeps only questions whose questionType_2 is
                                        // SOCIAL_DETERMINANT and uses their friendlyName strings
                                        // as goal suggestions.
                                        Observable.just(ArrayList(it.filter {
                                            it.questionType_2 == TouchpointQuestion.SOCIAL_DETERMINANT
                                        }.map { it.friendlyName }))
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // The flag is marked before the value is posted, and on
                                        // failure goalSuggestions keeps its previous value while
                                        // the error goes to handleError instead of being logged.
                                        setLoadedForFlag(GOAL_SUGGESTIONS, true)
                                        goalSuggestions.value = it
                                    }, {
                                        setLoadedForFlag(GOAL_SUGGESTIONS, true)
                                        handleError(it)
                                    }))
                        }, { t ->
                            CrashlyticsHelper().logError(t)
                            // When the holder itself cannot be fetched, the screen gets a
                            // not-found error that is marked as not to be reported, and no loading
                            // flag is set on this path.
                            error.value = ProfileViewModel.ProfileNotFoundException().apply {
                                this.shouldReport = false
                                this.displayMessage = "Requested profile not found, make sure this beacon holder is still active"
                            }
                        })
        )
    }

    /**
     * Does nothing unless profiledEdited is true; beaconHolder must already be loaded, because its
     * beaconId is read with a non-null assertion.
     */
    fun updateProfileBio(newProfileBioDesc: String) {
        if (profiledEdited) {
            setLoading(true)
            val beaconId = beaconHolder.value!!.beaconId
            disposables.add(
                    repository.updateBeaconHolderBio(beaconId, newProfileBioDesc).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // The updated holder from the server is given the current holder's
                                // encouragements before it replaces beaconHolder, so the
                                // encouragements set by the old holder object are carried over.
                                val bh = it.apply {
                                    encouragements = beaconHolder.value!!.encouragements
                                }
                                beaconHolder.value = bh
                                successMessage.value = "Profile Updated Successfully"
                                profiledEdited = false
                                setLoading(false)
                            }, {
                                handleError(it)
                            })
            )
        }
    }

    /**
     * Both history getters filter the timeline by its eventType string and convert each matching
     * item; an empty timeline gives an empty array.
     */
    fun getRedemptionsHistory() = timeline.value!!.filter { it.eventType == "redemption" }.map { it.parseToPayment() }.toTypedArray()
    fun getLCVHistory() = timeline.value!!.filter { it.eventType == "touchpoint" }.map { it.parseToTouchpoint() }.toTypedArray()

    /**
     * Refetches only encouragements for the loaded holder and marks the ENCOURAGEMENTS flag again,
     * which can clear the loading state if every other flag is already true.
     */
    fun loadUnreadMessages() {
        val beaconId = beaconHolder.value!!.beaconId
        disposables.add(
                repository.getEncouragements(beaconId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ list ->
                            encouragements.value = ArrayList(list.filter { !it.read })
                            setLoadedForFlag(ENCOURAGEMENTS, true)
                        }, { error: Throwable ->
                            CrashlyticsHelper().logError(error)
                            encouragements.value = arrayListOf()
                            setLoadedForFlag(ENCOURAGEMENTS, true)
                        })
        )
    }

    fun completeGoalAction(achievable: GoalAction, position: Int) {
        setLoading(true)
        disposables.add(
                repository.completeGoalAction(achievable.id).flatMap {
                    // A matchable result triggers a fresh fetch of the holder by beaconID;
                    // otherwise the current holder is reused, so the subscriber always receives
                    // both values in one map keyed by BEACON_HOLDER and UPDATED_GOAL_ACTION.
                    return@flatMap if (it.isMatchable)
                        repository.fetchBeaconHolder(beaconID)
                                .subscribeOn(Schedulers.io())
                                .flatMap { beaconHolder ->
                                    return@flatMap Observable.just<HashMap<String, *>>(hashMapOf(BEACON_HOLDER to beaconHolder, UPDATED_GOAL_ACTION to it))
                                }
                    else
                        Observable.just(hashMapOf(BEACON_HOLDER to beaconHolder.value, UPDATED_GOAL_ACTION to it))
                }
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({ map ->
                            val updatedAchievable = map[UPDATED_GOAL_ACTION] as GoalAction
                            // This cast expects the map to hold a non-null holder, which in the
                            // non-matchable branch means beaconHolder was loaded before this call.
                            val updatedHolder = map[BEACON_HOLDER] as BeaconHolder
                            beaconHolder.value = updatedHolder
                            // The existing list is changed in place at position and then assigned
                            // back, which still notifies observers because setting a LiveData
                            // value always dispatches.
                            activeGoals.value = activeGoals.value!!.apply {
                                this[position] = updatedAchievable
                            }
                            setLoading(false)
                        }, {
                            handleError(it)
                        })

        )
    }

    fun completeNeed(achievable: Need, position: Int) {
        setLoading(true)
        disposables.add(
                repository.completeNeed(achievable.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({
                            // Like the goal version, position must index the current needs list;
                            // the returned need replaces the entry in place.
                            activeNeeds.value = activeNeeds.value!!.apply {
                                this[position] = it
                            }
                            setLoading(false)
                        }, {
                            handleError(it)
                        })
        )
    }

    fun addNewGoalAction() {
        // Drops any existing type-4 entries before appending a fresh goal instance. Example: [g1,
        // g2, type-4 entry] becomes [g1, g2, new goal].
        val cleanList = ArrayList(activeGoals.value!!.filter {
            it.achievableType != 4
        })
        cleanList.add(GoalAction.newGoalInstance())
        activeGoals.value = cleanList
    }

    fun addNewNeed() {
        // Same rule as addNewGoalAction, applied to needs with a new need instance.
        val cleanList = ArrayList(activeNeeds.value!!.filter {
            it.achievableType != 4
        })
        cleanList.add(Need.getNewNeedInstance())
        activeNeeds.value = cleanList
    }

    fun submitNewGoalAction(achievable: GoalAction) {
        setLoading(true)
        // Returns early, clearing loading, when no holder or holder id is available to attach the
        // new goal to.
        val userId = beaconHolder.value?.id
        if (beaconHolder.value == null || userId == null) {
            setLoading(false)
            return
        }
        disposables.add(
                repository.submitNewGoalAction(achievable, userId)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({
                            // The saved goal is added after entries of types 3 and 4 are stripped,
                            // and then the goal button is appended again, so the button stays
                            // last.
                            val newList = cleanAchievableList(activeGoals.value!!)
                            newList.add(it)
                            activeGoals.value = setupAchievableListWithButton(newList, true)
                            setLoading(false)
                        }, {
                            setLoading(false)
                            handleError(it)
                        })
        )
    }

    fun submitNewNeed(achievable: Need) {
        setLoading(true)
        val userId = beaconHolder.value?.id
        if (beaconHolder.value == null || userId == null) {
            setLoading(false)
            return
        }
        disposables.add(
                repository.submitNewNeed(achievable, userId)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({
                            // Uses the same rebuild order as submitNewGoalAction, with the need
                            // button appended last.
                            val newList = cleanAchievableList(activeNeeds.value!!)
                            newList.add(it)
                            activeNeeds.value = setupAchievableListWithButton(newList, false)
                            setLoading(false)
                        }, {
                            setLoading(false)
                            handleError(it)
                        })
        )
    }

    fun cancelGoalAction(achievable: GoalAction, position: Int) {
        setLoading(true)
        disposables.add(
                repository.cancelGoalAction(achievable.id)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({
                            // Only the status field of the entry at position changes to
                            // "cancelled"; the entry stays in the list, and the list is not
                            // rebuilt.
                            activeGoals.value = activeGoals.value!!.apply {
                                (this[position] as GoalAction).status = "cancelled"
                            }
                            setLoading(false)
                        }, {
                            setLoading(false)
                            handleError(it)
                        })
        )
    }

    fun cancelNeed(achievable: Need, position: Int) {
        // An inactive or completed need is not sent to the server; the list is only rebuilt with
        // the need button.
        if (!achievable.isActiveAchievable || achievable.isCompleted) {
            activeNeeds.value = setupAchievableListWithButton(activeNeeds.value!!, false)
            return
        }
        setLoading(true)
        disposables.add(
                repository.cancelNeed(achievable.id)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({
                            // The status is changed in place, and the rebuild below publishes the
                            // same entries with the button restored at the end.
                            activeNeeds.value!!.apply {
                                (this[position] as Need).status = "cancelled"
                            }
                            activeNeeds.value = setupAchievableListWithButton(activeNeeds.value!!, false)
                            setLoading(false)
                        }, {
                            setLoading(false)
                            handleError(it)
                        })
        )
    }

    fun addStakeToGoal(position: Int, amount: Float) {
        setLoading(true)
        // The entry at position is read and cast to GoalAction before the request, so position
        // must not point at the trailing button entry.
        val goalAction = activeGoals.value!![position] as GoalAction
        disposables.add(
                repository.addStakeToGoal(goalAction, amount).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ newGoalAction ->
                            activeGoals.value = activeGoals.value!!.apply { this[position] = newGoalAction }
                            setLoading(false)
                        }, {
                            handleError(it)
                        })
        )
    }

    /**
     * Returns a new list without entries of type 3 or 4 and leaves the input untouched. Example:
     * [g1, type-3, type-4] gives [g1].
     */
    private fun cleanAchievableList(achievableList: ArrayList<Achievable>): ArrayList<Achievable> {
        return ArrayList(achievableList.filter {
            !(it.achievableType == 4 || it.achievableType == 3)
        })
    }

    /**
     * Cleans the list and appends one button entry: the goal button with the Add New Goal label
     * when goalOrNeed is true, otherwise the need button with the Add New Need label. Example:
     * [n1, old button] gives [n1, new need button].
     */
    internal fun setupAchievableListWithButton(achievableList: ArrayList<Achievable>, goalOrNeed: Boolean): ArrayList<Achievable> {
        var arrary = cleanAchievableList(achievableList)
        val label = if (goalOrNeed) NEW_GOAL_BUTTON_LABEL else NEW_NEED_BUTTON_LABEL
        arrary.add(if (goalOrNeed) ButtonAchievable.getGoalActionButton(label) else ButtonAchievable.getNeedButton(label))
        return arrary
    }
    private fun setUnderscoreForRedemptionhistory(){

    }

    /**
     * These strings serve both as loadedFlags keys and as keys of the map passed through
     * completeGoalAction.
     */
    companion object {
        const val BEACON_HOLDER = "BEACON_HOLDER"
        const val TIMELINE = "TIMELINE"
        const val LAST_LCV = "LAST_LCV"
        const val ACTIVE_NEEDS = "ACTIVE_NEEDS"
        const val ACTIVE_NEEDS_WITH_PAYMENTS = "ACTIVE_NEEDS_WITH_PAYMENTS"
        const val ACTIVE_GOALS = "ACTIVE_GOALS"
        const val ENCOURAGEMENTS = "ENCOURAGEMENTS"
        const val GOAL_SUGGESTIONS = "GOAL_SUGGESTIONS"
        const val TEAM = "TEAM"
        const val UPDATED_GOAL_ACTION = "UPDATED_GOAL_ACTION"
        const val NEW_GOAL_BUTTON_LABEL = "Add New Goal"
        const val NEW_NEED_BUTTON_LABEL = "Add New Need"
        const val TAG = "REDEMPTION_PROFILE"
        val NEED_SUGGESTIONS: ArrayList<String> = arrayListOf("Clothing", "Bus Fare", "Cell Phone", "Groceries", "Medicine")
        /**
         * Used as the initial goalSuggestions value until social-determinant question names
         * replace it.
         */
        val GOAL_DEFAULT_SUGGESTIONS: ArrayList<String> = arrayListOf("Get housed", "Get a job", "Go back to school", "Enroll in a job training program", "Get sober/clean")
    }

}
