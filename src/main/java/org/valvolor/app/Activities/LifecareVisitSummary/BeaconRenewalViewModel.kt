/*
 * Loads one touchpoint by ID and then starts four parallel loads keyed on its holder: previous
 * answers, questions, goal actions and needs. Each result is published to LiveData on the main
 * thread. A map of five completion flags records which parts have arrived. The loading state is
 * cleared only when all five flags are true, while checkinDataLoaded turns true once the
 * touchpoint, questions and previous answers are in. A failed dependent load is logged, replaced
 * by an empty list and still marks its flag, so loading can finish; a failed touchpoint fetch goes
 * to handleError instead.
 */
package org.valvolor.app.Activities.LifecareVisitSummary

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Utils.CrashlyticsHelper
import org.joda.time.DateTime

class BeaconRenewalViewModel(
    val touchpointID: Int,
    val subdomain: String,
    val repository: BeaconRenewalRepository,
    userSessionData: User
) : BaseViewModel(userSessionData) {
    val touchpoint = MutableLiveData<Touchpoint?>()
    val touchpointQuestions = MutableLiveData<ArrayList<TouchpointQuestion>>(arrayListOf())
    val previousAnswers = MutableLiveData<ArrayList<TouchpointAnswer>>(arrayListOf())
    val goalActions = MutableLiveData<ArrayList<GoalAction>>(arrayListOf())
    val needs = MutableLiveData<ArrayList<Need>>(arrayListOf())
    /**
     * Depends on only three of the five flags, so it can be true while goal actions and needs are
     * still loading.
     */
    val checkinDataLoaded = MutableLiveData<Boolean>(false)

    companion object {
        private const val TOUCHPOINT_QUESTIONS = "TOUCHPOINT_QUESTIONS"
        private const val PREVIOUS_ANSWERS = "PREVIOUS_ANSWERS"
        private const val TOUCHPOINT = "TOUCHPOINT"
        private const val GOAL_ACTIONS = "GOAL_ACTIONS"
        private const val NEEDS = "NEEDS"
    }

    /**
     * Keyed by the companion constants. It is a var so resetLoadingFlags can swap in a fresh map
     * rather than clearing entries one by one.
     */
    var loadedFlags: HashMap<String, Boolean> = hashMapOf(
        TOUCHPOINT_QUESTIONS to false,
        PREVIOUS_ANSWERS to false,
        TOUCHPOINT to false,
        GOAL_ACTIONS to false,
        NEEDS to false
    )

    /**
     * The map always holds five entries, so reduce never sees an empty collection. It returns true
     * only when every flag is true.
     */
    private fun isLoadingCompleted(): Boolean {
        return loadedFlags.values.reduce { acc, b -> acc && b }
    }

    /**
     * Runs inside callbacks that observe on the main thread, so the map and the LiveData values
     * are updated from one thread. Example: with TOUCHPOINT, PREVIOUS_ANSWERS and
     * TOUCHPOINT_QUESTIONS set, checkinDataLoaded becomes true but loading stays on until
     * GOAL_ACTIONS and NEEDS are also set.
     */
    private fun setLoadedForFlag(flag: String, value: Boolean) {
        Log.d("REDEMPTION_PROFILE", "FLAG => $flag: $value")
        loadedFlags[flag] = value
        val loadingCompleted = isLoadingCompleted()
        Log.d("REDEMPTION_PROFILE", "loadingDataCompleted.value  => $loadingCompleted")
        checkinDataLoaded.value =
                loadedFlags[PREVIOUS_ANSWERS] == true &&
                        loadedFlags[TOUCHPOINT_QUESTIONS] == true &&
                        loadedFlags[TOUCHPOINT] == true

        if (loadingCompleted) {
            setLoading(false)
        }
    }

    fun resetLoadingFlags() {
        loadedFlags = hashMapOf(
            TOUCHPOINT_QUESTIONS to false,
            PREVIOUS_ANSWERS to false,
            TOUCHPOINT to false,
            GOAL_ACTIONS to false,
            NEEDS to false
        )
    }

    /**
     * Flags are reset and checkinDataLoaded is forced to false first, so observers never see a
     * true value left over from an earlier load.
     */
    override fun loadData() {
        resetLoadingFlags()
        setLoading(true)
        checkinDataLoaded.value = false

        // There is no subscribeOn here, so the thread the fetch runs on depends on the
        // repository's observable. Only the result is moved to the main thread.
        disposables.add(
            repository.fetchTouchpoint(touchpointID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tp ->
                    loadDependencies(tp)
                }, { error ->
                    handleError(error)
                })
        )
    }

    /**
     * The TOUCHPOINT flag is set before the other four loads start. They all use
     * tp.beaconHolder.id.
     */
    fun loadDependencies(tp: Touchpoint) {
        touchpoint.value = tp
        setLoadedForFlag(TOUCHPOINT, true)

        val beaconHolderId = tp.beaconHolder.id

        // All four loads follow the same pattern. Work runs on a new thread and results arrive on
        // the main thread. On error the failure is logged, an empty list is published and the flag
        // is still set.
        val previousAnswersDisposable =
            loadPreviousAnswers(beaconHolderId, tp)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    previousAnswers.value = it
                    setLoadedForFlag(PREVIOUS_ANSWERS, true)
                }, {
                    val crashlyticsHelper = CrashlyticsHelper()
                    crashlyticsHelper.logError(it)
                    previousAnswers.value = arrayListOf()
                    setLoadedForFlag(PREVIOUS_ANSWERS, true)
                })

        val touchpointQuestionsDisposable =
            loadTouchpointQuestions()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    touchpointQuestions.value = it
                    setLoadedForFlag(TOUCHPOINT_QUESTIONS, true)
                }, {
                    val crashlyticsHelper = CrashlyticsHelper()
                    crashlyticsHelper.logError(it)
                    touchpointQuestions.value = arrayListOf()
                    setLoadedForFlag(TOUCHPOINT_QUESTIONS, true)
                })

        val goalActionsDisposable =
            repository.fetchGoals(tp.beaconHolder.id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    goalActions.value = it
                    setLoadedForFlag(GOAL_ACTIONS, true)
                }, {
                    val crashlyticsHelper = CrashlyticsHelper()
                    crashlyticsHelper.logError(it)
                    goalActions.value = arrayListOf()
                    setLoadedForFlag(GOAL_ACTIONS, true)
                })

        val needsDisposable =
            repository.fetchNeeds(tp.beaconHolder.id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    needs.value = it
                    setLoadedForFlag(NEEDS, true)
                }, {
                    val crashlyticsHelper = CrashlyticsHelper()
                    crashlyticsHelper.logError(it)
                    needs.value = arrayListOf()
                    setLoadedForFlag(NEEDS, true)
                })

        disposables.add(previousAnswersDisposable)
        disposables.add(touchpointQuestionsDisposable)
        disposables.add(goalActionsDisposable)
        disposables.add(previousAnswersDisposable)
        disposables.add(needsDisposable)
    }

    /**
     * Gathers answers from the holder's other touchpoints, newest first. It keeps only the latest
     * past answer for each question present on the current touchpoint, ordered as the current
     * touchpoint's answers.
     */
    private fun loadPreviousAnswers(
        holderID: Int,
        currentTouchpoint: Touchpoint,
    ): Observable<ArrayList<TouchpointAnswer>> {
        return repository
            .getPreviousTouchpointsForHolder(holderID)
            .observeOn(Schedulers.computation())
            // make new observable from the old one
            .flatMap { previousTPs ->
                val filteredAndSorted = previousTPs
                    .filter { touchpoint ->
                        touchpoint.id != currentTouchpoint.id && touchpoint.beaconHolder.id == holderID
                    }
                    .sortedWith(Comparator<Touchpoint> { tp1, tp2 ->
                        val tp1Date = DateTime(tp1.date)
                        val tp2Date = DateTime(tp2.date)
                        when {
                            tp1Date.isEqual(tp2Date) -> 0
                            tp1Date.isBefore(tp2Date) -> 1
                            else -> -1
                        }
                    })
                Observable.fromIterable(previousTPs)
            }
            // ignore the current touchpoint
            .filter { touchpoint ->
                touchpoint.id != currentTouchpoint.id
            }
            .filter {
                it.beaconHolder.id == holderID
            }
            // order by newest first
            .sorted { tp1, tp2 ->
                val tp1Date = DateTime(tp1.date)
                val tp2Date = DateTime(tp2.date)
                when {
                    tp1Date.isEqual(tp2Date) -> 0
                    tp1Date.isBefore(tp2Date) -> 1
                    else -> -1
                }
            }
            // reduce to a 1D list of all answers from all the touchpoints
            .map {
                it.answers as ArrayList<TouchpointAnswer>
            }
            .reduce(arrayListOf()) { accAnswers: ArrayList<TouchpointAnswer>, tpAnswers: ArrayList<TouchpointAnswer> ->
                (accAnswers + tpAnswers) as ArrayList<TouchpointAnswer>
            }
            // convert single to observable
            .toObservable()
            // Unpack the array as an Observable
            .flatMap { arr -> Observable.fromIterable(arr) }
            // filter each answer on whether a matching question exists on the current touchpoint or not
            .filter { pastAnswer: TouchpointAnswer ->
                currentTouchpoint
                    .answers
                    .map {
                        it.question!!.id
                    }
                    .contains(pastAnswer.question!!.id)
            }
            // Convert back to a flat list of answers
            .reduce(arrayListOf()) { acc: ArrayList<TouchpointAnswer>, next: TouchpointAnswer ->
                acc.add(next)
                acc
            }
            // convert single to observable
            .toObservable()
            // Next filter any answers to questions that have since been updated so older versions of questions are filtered out
            .flatMap {
                // For each current question ID, find takes the first match, which is the newest
                // answer because of the earlier sort. Questions with no past answer are dropped by
                // filterNotNull. Example: current questions 7 and 9, with past answers [q7 from
                // day 10, q7 from day 5], give [q7 from day 10].
                val currentQuestionIDs = currentTouchpoint.answers
                    .map { it.question!!.id }

                val answers = currentQuestionIDs
                    .map { qID ->
                        it.find { it.question!!.id == qID }
                    }
                    .filterNotNull()

                Observable.just(answers as ArrayList<TouchpointAnswer>)
            }
    }

    /**
     * Flattens the fetched questions and keeps those whose questionType_2 equals
     * SOCIAL_DETERMINANT. It then collects them back into one list, which is empty when nothing
     * matches.
     */
    private fun loadTouchpointQuestions(): Observable<ArrayList<TouchpointQuestion>> {
        return repository
            .fetchTouchpointQuestions()
            .flatMap { Observable.fromIterable(it) }
            .filter { it.questionType_2 == TouchpointQuestion.SOCIAL_DETERMINANT }
            .reduce(arrayListOf()) { acc: ArrayList<TouchpointQuestion>, next: TouchpointQuestion ->
                acc.add(next)
                acc
            }
            .toObservable()
    }
}
