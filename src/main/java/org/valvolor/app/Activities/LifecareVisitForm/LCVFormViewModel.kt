/*
 * Runs a multi-step visit check-in form for one beacon holder. It loads the check-in questions
 * with the holder's earlier answers, the active goal actions and needs, and the last touchpoint
 * with its goals through the repository. A map of per-source flags decides when
 * `loadingDataCompleted` turns true. `formStep` and `sdohQuestionIndicator` together drive
 * navigation. Goals, needs and slider answers are collected into `goalActionsToMatch`, `needsList`
 * and `answers`, which are rebuilt after each change and read by `submitForm` to build the JSON
 * payload. `loadData` alone never completes loading, because the LAST_LCV and GOALS flags are only
 * set through `loadLastLCV`.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicator
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.app.Utils.CrashlyticsHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * `beaconHolder` supplies the id for every repository call and is the holder submitted.
 * `disposables`, `loadingStatus`, `setLoading` and `handleError` come from `BaseViewModel`.
 */
class LCVFormViewModel(
    val beaconHolder: BeaconHolder,
    val sessionData: User,
    val repository: LCVFormRepository
) : BaseViewModel(sessionData) {

    // General profile info
    val profile = MutableLiveData<BeaconHolder>()
    /**
     * Holds one of the step constants from the companion object and starts at INTRO_STEP (0).
     * `nextStep`, `previousStep`, `goToStep`, `startForm` and `goBackToIntro` change it.
     */
    val formStep = MutableLiveData<Int>(0)
    /**
     * Each failed load or server call writes a fixed or exception-based text here.
     */
    val errorMessage = MutableLiveData<String>("")
    /**
     * When not blank, this is sent as an extra answer for question id "1" by
     * `generateAnswersParasm`.
     */
    val lastMonthDescription = MutableLiveData<String>("")
    val formFinished = MutableLiveData<Boolean>(false)
    /**
     * `setLoadedForFlag` recomputes this as the AND of every entry in `loadedFlags`. `resetState`
     * sets it back to false.
     */
    val loadingDataCompleted = MutableLiveData<Boolean>(false)

    // Needs and Goals
    val lastLCV = MutableLiveData<Touchpoint>()
    /**
     * Filled only by `loadGoals`, from the goals of the last touchpoint.
     */
    val previousGoals = MutableLiveData<List<BHGoal>>()
    /**
     * Starts with one empty goal as a placeholder. `loadActiveActions` and `resetState` replace it
     * with an empty list when the holder already has active actions.
     */
    val currentGoals = MutableLiveData<ArrayList<BHGoal>>(arrayListOf(BHGoal()))
    /**
     * Server goal actions, each tagged with `beaconHolder`. The remove, complete and match calls
     * change this list in place and then reassign it.
     */
    val activeActions = MutableLiveData<ArrayList<GoalAction>>(arrayListOf())
    /**
     * Needs loaded from the server. It forms the first part of `needsList`.
     */
    val activeNeeds = MutableLiveData<ArrayList<Need>>(arrayListOf())
    /**
     * Needs added locally through `addNewNeed`. They are appended after the active needs in
     * `needsList`.
     */
    val currentNeeds = MutableLiveData<ArrayList<Need>>(arrayListOf())
    /**
     * Always rebuilt by `generateNeedList` as activeNeeds followed by currentNeeds. `submitForm`
     * reads the needs from here.
     */
    val needsList = MutableLiveData<ArrayList<Need>>(arrayListOf())
    /**
     * Set to the updated action after `markGoalActionAsAchieved` succeeds. It is cleared to null
     * by `dismissAchievedGoal`.
     */
    val achievedGoal = MutableLiveData<GoalAction>()
    val showVerticalNavigators = MutableLiveData<Boolean>(true)
    /**
     * Rebuilt by `generateActionsToSubmit` as activeActions followed by the described actions of
     * currentGoals. `setGoalMatch` indexes into it and `generateSubmitParams` filters it.
     */
    val goalActionsToMatch = MutableLiveData<ArrayList<GoalAction>>(arrayListOf())

    // SDOH check-in
    val touchpointFormQuestions = MutableLiveData<ArrayList<TouchpointQuestion>>(arrayListOf())
    /**
     * Set after `submitForm` or `reactivateBeacon` succeeds.
     */
    val submitResponse = MutableLiveData<LCVFormRepository.LCVFormSubmitResponse>(null)
    var goalActionLoading = MutableLiveData<Boolean>(false)
    /**
     * One indicator per check-in question, in the same order. `addSDOHAnswer` updates the entry at
     * the question's position.
     */
    var sdohQuestionIndicatorList = MutableLiveData<ArrayList<SDOHQuestionIndicator>>(arrayListOf())
    /**
     * Aligned by position with touchpointFormQuestions. A slot holds null where no earlier answer
     * exists for that question, even though the element type is non-null.
     */
    var previousAnswers = MutableLiveData<ArrayList<TouchpointAnswer>>(arrayListOf())
    val shareLCV = MutableLiveData<Boolean>(false)

    /**
     * Reset to 0 by `resetState`.
     */
    val scrollVerticalPosition = MutableLiveData<Int>(0)

    // Current sdoh checkin question
    val sdohQuestionIndicator = MutableLiveData<Int>(-1)

    // Responses and data management
    var answers = hashMapOf<String, Int>()
    /**
     * Optional context text keyed by question id. It is added to an answer only when it is
     * non-empty.
     */
    var answersContextChange = hashMapOf<String, String>()
    /**
     * Interpolated into the touchpoint description of both submit payloads.
     */
    var organizationName = ""
    var scrollDirection: Boolean = true
    var goalEditing = false
    var touching = false

    /**
     * Slider options keyed by the question id as a string. `addSDOHAnswer` requires an entry for
     * the id it receives, because it uses `!!` on the lookup.
     */
    var sliderOptions = mutableMapOf<String, ArrayList<SliderOption>>()

    /**
     * Each flag is set true on both success and error, so a failed load never blocks completion.
     * ACTIVE_ACTIONS and ACTIVE_NEEDS start true, so they never hold completion back, even before
     * their responses arrive.
     */
    private var loadedFlags = mutableMapOf(
        LAST_LCV to false,
        GOALS to false,
        ACTIVE_ACTIONS to true,
        ACTIVE_NEEDS to true,
        TOUCHFORM_QUESTIONS to false
    )

    /**
     * Submits the minimal payload from `generateEmptySubmitParams` (no goals, needs or answers,
     * public false). It marks the data as test data outside the production app. The response is
     * handled the same way as in `submitForm`.
     */
    fun reactivateBeacon() {
        setLoading(true)
        disposables.add(
            repository.submitForm(
                beaconHolder,
                generateEmptySubmitParams(!AppFlavorController.getInstance().isProductionApp),
                beaconHolder.isExited
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoading(false)
                    // Falls back to the constructor's holder when the response carries none.
                    profile.value = it.holder ?: beaconHolder
                    submitResponse.value = it
                }, {
                    handleError(it)
                })
        )
    }

    /**
     * Disposing each subscription stops Rx callbacks from writing into LiveData after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.forEach { it.dispose() }
    }

    private fun isLoadingCompleted(): Boolean {
        // The map always has five entries, so reduce never sees an empty collection. For example,
        // flags true, false, true, true, true give false.
        return loadedFlags.values.reduce { acc, otherFlag -> acc && otherFlag }
    }

    private fun setLoadedForFlag(flag: String, loaded: Boolean) {
        Log.d("LCVFORM_FLAGS", "FLAG => $flag: $loaded")
        loadedFlags[flag] = loaded
        // Recomputed on every flag change. For example, the last of the five flags turning true
        // makes this true.
        loadingDataCompleted.value = isLoadingCompleted()
        Log.d("LCVFORM_FLAGS", "loadingDataCompleted.value  => ${loadingDataCompleted.value}")

        // Only clears the loading indicator here. It never sets it back to true.
        if (loadingDataCompleted.value == true) {
            loadingStatus.value = false
        }
    }

    /**
     * Jumps straight to SHARE_NEWS_STEP (1) and starts three independent loads. The last
     * touchpoint and its goals must be requested separately through `loadLastLCV`.
     */
    override fun loadData() {
        setLoading(true)
        formStep.value = SHARE_NEWS_STEP
        // Questions first, then every previous touchpoint of the holder. The answers are flattened
        // into one stream, kept only when they belong to a form question, and collected into a
        // single list.
        loadLCVData()
        loadActiveActions()
        loadActiveNeeds()
    }

    private fun loadLCVData() {
        this.disposables.add(
            repository.getTouchpointQuestions()
                .observeOn(AndroidSchedulers.mainThread())
                .map { tpQuestions ->
                    tpQuestions.filter {
                        // Non-social-determinant questions are dropped before anything is stored.
                        it.questionType_2 == TouchpointQuestion.SOCIAL_DETERMINANT
                    }
                }
                .flatMap { socialDetermininantQuestions ->
                    touchpointFormQuestions.value =
                        ArrayList(socialDetermininantQuestions.map { question ->

                            // Set their default value to -1
                            question.currentSelectedOption = -1
                            question
                        })

                    // Keyed by the id as a string, the same key type later used in `answers`.
                    socialDetermininantQuestions.forEach {
                        sliderOptions[it.id.toString()] = it.sliderOptions
                    }


                    // Built in the same order as the questions, so a question's position indexes
                    // both lists.
                    sdohQuestionIndicatorList.value = ArrayList(
                        socialDetermininantQuestions.map { question ->
                            SDOHQuestionIndicator(icon = question.icon)
                        }
                    )
                    // The question list passed on here is not used by the next step, which only
                    // needs the holder id.
                    Observable.just(socialDetermininantQuestions)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // Runs after the questions are stored, so the answer filter below can read
                    // touchpointFormQuestions.
                    repository.getPreviousTouchpointsForHolder(beaconHolder.id)
                }
                .observeOn(Schedulers.computation())
                .flatMap {
                    // Emits each touchpoint on its own so the next filter can drop those belonging
                    // to another holder.
                    flattenTouchpoints(it)
                }
                .filter { it: Touchpoint ->
                    it.beaconHolder.id == beaconHolder.id
                }
                .map {
                    // A touchpoint with null answers contributes an empty list.
                    touchpointToAnswers(it)
                }
                .reduce(
                    ArrayList<TouchpointAnswer>(),
                    { acc: ArrayList<TouchpointAnswer>, answers: ArrayList<TouchpointAnswer> ->
                        accumulateTouchpointAnswers(acc, answers)
                    })
                .toObservable()
                .flatMap {
                    // Re-flattens the combined answers so each can be checked against the current
                    // question ids.
                    flattenAnswers(it)
                }
                .filter { tpAnswer: TouchpointAnswer ->
                    touchpointFormQuestions.value!!
                        .map { it.id }
                        .contains(tpAnswer.question?.id)
                }
                .reduce(
                    ArrayList<TouchpointAnswer>(),
                    { acc: ArrayList<TouchpointAnswer>, answer: TouchpointAnswer ->
                        accumulateAnswer(acc, answer)
                    })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // For each question in form order, the first collected answer for it is
                        // taken, or null if none. For example, questions [A, B] and answers [B1,
                        // A1, A2] give [A1, B1]. Among several answers to a question, the earliest
                        // in touchpoint order wins.
                        val previousAnswersSorted =
                            touchpointFormQuestions.value!!.map { question ->
                                it.find { ans -> ans.question?.id == question.id }
                            }
                        // The cast lets null slots through into a list typed as non-null.
                        @Suppress("UNCHECKED_CAST")
                        previousAnswers.value = ArrayList(previousAnswersSorted) as ArrayList<TouchpointAnswer>

                        setLoadedForFlag(TOUCHFORM_QUESTIONS, true)
                    },
                    {
                        // On any error in the chain, questions and answers become empty and the
                        // flag is still marked loaded, so loading can finish.
                        Log.e("LCVFORM_ERROR", "", it)
                        touchpointFormQuestions.value = arrayListOf()
                        previousAnswers.value = arrayListOf()
                        setLoadedForFlag(TOUCHFORM_QUESTIONS, true)
                        setLoading(false)

                        errorMessage.value = "Error while loading checkin questions"
                    }
                )
        )
    }

    /**
     * Stores the needs and rebuilds needsList. The flag is set on both paths.
     */
    private fun loadActiveNeeds() {
        this.disposables.add(
            repository.getActiveNeeds(beaconHolder.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("LCVFORM", "needs.size => ${it.size}")
                    // Cast to ArrayList so later code can remove and replace entries in place.
                    activeNeeds.value = it as ArrayList<Need>
                    generateNeedList()
                    setLoadedForFlag(ACTIVE_NEEDS, true)
                }, {
                    setLoadedForFlag(ACTIVE_NEEDS, true)
                    errorMessage.value = "Error while loading previous needs"
                })
        )
    }

    /**
     * Each action is tagged with the holder, and the actions are collected into one list before
     * reaching the main thread.
     */
    private fun loadActiveActions() {
        this.disposables.add(
            repository.getActiveGoalActions(beaconHolder.id)
                .flatMap { flattenGoalActions(it) }
                .map { goalAction: GoalAction ->
                    goalAction.holder = beaconHolder
                    goalAction
                }
                .reduce(
                    arrayListOf(),
                    { acc: ArrayList<GoalAction>, item: GoalAction ->
                        accumulateGoalAction(acc, item)
                    })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("LCVFORM", it.size.toString())
                    activeActions.value = it

                    // A holder with existing actions starts with no placeholder goal.
                    if (it.isNotEmpty()) {
                        currentGoals.value = arrayListOf()
                    }

                    // The match list must be rebuilt because activeActions changed.
                    generateActionsToSubmit()
                    setLoadedForFlag(ACTIVE_ACTIONS, true)
                }, {
                    setLoadedForFlag(ACTIVE_ACTIONS, true)
                    errorMessage.value = "Error while loading previous goals actions"
                })
        )
    }

    /**
     * Sets LAST_LCV and clears loading before chaining `loadGoals` with the returned touchpoint.
     * On error, `loadGoals` is not called.
     */
    fun loadLastLCV() {
        setLoading(true)

        this.disposables.add(
            repository.getLastLCV(beaconHolder.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    lastLCV.value = it
                    setLoadedForFlag(LAST_LCV, true)

                    setLoading(false)
                    loadGoals(it)
                }, {
                    setLoadedForFlag(LAST_LCV, true)
                    setLoading(false)
                    Log.e("LCVFORM", "Error while loading previous touchpoint", it)
                    errorMessage.value = "Error while loading previous touchpoint"
                })
        )
    }


    /**
     * Fetches the goals for this holder and touchpoint. GOALS is marked loaded on success, on
     * error, and on the early return below.
     */
    private fun loadGoals(touchpoint: Touchpoint) {

        // Touchpoints with a negative id have no goals to load
        if (touchpoint.id < 0) {
            setLoadedForFlag(GOALS, true)
            return
        }

        this.disposables.add(
            repository.getGoals(beaconHolder.id, touchpoint.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    previousGoals.value = it
                    setLoadedForFlag(GOALS, true)
                }, {
                    setLoadedForFlag(GOALS, true)
                    errorMessage.value = "Error while loading previous goals"
                })
        )
    }

    /**
     * Same step that `loadData` sets.
     */
    fun startForm() {
        this.formStep.value = SHARE_NEWS_STEP
    }

    fun goBackToIntro() {
        this.formStep.value = INTRO_STEP
    }


    /**
     * Steps are numbered 0 to 8 with CHECKIN_FORM_STEP = 7. From SHARE_NEWS_STEP (1) it goes to 7,
     * skipping 2–6. On step 7 it stays while the indicator is below size−1; for example, with 3
     * questions, indicator 1 stays and indicator 2 goes to 8. Any other step goes to
     * SUBMIT_FORM_STEP (8).
     */
    fun calculateNextStep(): Int {

        // From the first step go straight to the sdoh check-in questions
        if (this.formStep.value!! <= CHECKIN_FORM_STEP && this.formStep.value?.equals(SHARE_NEWS_STEP) == true) {

            return CHECKIN_FORM_STEP
        } else if (this.formStep.value?.equals(CHECKIN_FORM_STEP) == true &&
            // Stay on the check-in step while it's not yet on the last question
            this.sdohQuestionIndicator.value!! < this.touchpointFormQuestions.value!!.size - 1
        ) {

            return CHECKIN_FORM_STEP
        } else {
            return SUBMIT_FORM_STEP
        }
    }

    /**
     * Any step below -1 goes to EXIT_STEP. On step 7 the indicator decides: 0 returns to step 1,
     * above 0 stays on 7, and -1 falls through to 6. Otherwise the step goes back by one, so 0
     * gives -1 (EXIT_STEP) and 8 gives 7.
     */
    fun calculatePreviousStep(): Int {

        if (this.formStep.value!! < EXIT_STEP) {
            return EXIT_STEP
        }

        Log.d(
            "LCV_SDOH_FORM_STEP",
            "formStep.value => ${this.formStep.value}" +
                    "\tsdohQuestionIndicator.value => ${this.sdohQuestionIndicator.value}"
        )

        if (this.formStep.value == CHECKIN_FORM_STEP &&
            this.sdohQuestionIndicator.value == 0
        ) {
            return SHARE_NEWS_STEP

        } else if (this.formStep.value == CHECKIN_FORM_STEP &&
            this.sdohQuestionIndicator.value!! > 0
        ) {
            return CHECKIN_FORM_STEP

        }

        return this.formStep.value!! - 1
    }

    fun nextStep() {

        // Computed from the indicator before it is advanced.
        val nextStep = calculateNextStep()
        var indicator = sdohQuestionIndicator.value!!

        // When staying on or entering check-in, the indicator moves to the next question. With 3
        // questions it goes -1 → 0 → 1 → 2, and from 2 `calculateNextStep` returns 8, leaving the
        // indicator at 2.
        if (nextStep == CHECKIN_FORM_STEP &&
            indicator <= this.touchpointFormQuestions.value!!.size - 1
        ) {

            Log.d("LCV_SDOH", "indicator => ${indicator}")
            sdohQuestionIndicator.value =
                if (indicator <= this.touchpointFormQuestions.value!!.size - 1) indicator + 1 else indicator
        }

        this.formStep.value = nextStep

    }

    fun previousStep() {

        // Computed from the old indicator before it is lowered. For example, step 7 with indicator
        // 0 targets step 1 and the indicator becomes -1. Going back from step 8 leaves the
        // indicator unchanged, so the form returns to the last question.
        val previousSteps = calculatePreviousStep()
        var indicator = sdohQuestionIndicator.value!!

        if (this.formStep.value == CHECKIN_FORM_STEP &&
            indicator < this.touchpointFormQuestions.value!!.size
        ) {

            Log.d("LCV_SDOH", "indicator => ${indicator}")
            // The indicator only decrements when moving back from the check-in step, and never
            // drops below -1.
            sdohQuestionIndicator.value = if (indicator > -1) indicator - 1 else indicator
        }

        this.formStep.value = previousSteps
    }

    /**
     * True only on the check-in step for indicators 0 to size−2. For example, with 3 questions,
     * indicators 0 and 1 give true and 2 gives false, so the last question is excluded.
     */
    fun isOnSDOHStep(): Boolean {
        return this.formStep.value?.equals(CHECKIN_FORM_STEP) == true &&

                this.sdohQuestionIndicator.value!! > -1 &&
                this.sdohQuestionIndicator.value!! < this.touchpointFormQuestions.value!!.size - 1

    }

    companion object {
        /**
         * Fixed goal texts offered as suggestions.
         */
        val GOAL_SUGGESTIONS =
            arrayListOf(
                "Get housed",
                "Get a job",
                "Go back to school",
                "Enroll in a job training program",
                "Get sober/clean"
            )

        /**
         * Fixed need texts offered as suggestions.
         */
        val NEED_SUGGESTIONS = arrayListOf("Clothing", "Bus Fare", "Cell Phone", "Groceries", "Medicine")

        const val INTRO_STEP = 0

        const val SHARE_NEWS_STEP = 1

        /**
         * Each step is the previous one plus one, so inserting a step shifts every later value,
         * including CHECKIN_FORM_STEP and SUBMIT_FORM_STEP.
         */
        const val PREVIOUS_GOALS_STEP = SHARE_NEWS_STEP + 1
        const val PREVIOUS_NEEDS_STEP = PREVIOUS_GOALS_STEP + 1

        const val CURRENT_GOALS_STEP = PREVIOUS_NEEDS_STEP + 1
        const val CURRENT_GOALS_MATCH_STEP = CURRENT_GOALS_STEP + 1

        const val CURRENT_NEEDS_STEP = CURRENT_GOALS_MATCH_STEP + 1

        const val CHECKIN_FORM_STEP = CURRENT_NEEDS_STEP + 1

        const val SUBMIT_FORM_STEP = CHECKIN_FORM_STEP + 1

        /**
         * Aliases for the first five step values.
         */
        const val STEP_1 = INTRO_STEP
        const val STEP_2 = SHARE_NEWS_STEP
        const val STEP_3 = PREVIOUS_GOALS_STEP
        const val STEP_4 = PREVIOUS_NEEDS_STEP
        const val STEP_5 = CURRENT_GOALS_STEP

        /**
         * Returned by `calculatePreviousStep` when going back past the first step.
         */
        const val EXIT_STEP = -1

        /**
         * Keys of `loadedFlags`, passed to `setLoadedForFlag`.
         */
        const val LAST_LCV = "LAST_LCV"
        const val GOALS = "GOALS"
        const val ACTIVE_ACTIONS = "ACTIVE_ACTIONS"
        const val ACTIVE_NEEDS = "ACTIVE_NEEDS"
        const val TOUCHFORM_QUESTIONS = "TOUCHFORM_QUESTIONS"
    }

    /**
     * Ignored while a goal is being edited. Reassigning the same list notifies observers, and
     * goalEditing blocks further adds until `addGoalAction` clears it.
     */
    fun addNewGoal(goal: BHGoal) {
        if (!goalEditing) {
            currentGoals.value!!.add(goal)
            currentGoals.value = currentGoals.value
            goalEditing = true
        }
    }

    /**
     * The goal at the position keeps exactly one action with the given description. This does not
     * rebuild goalActionsToMatch.
     */
    fun addGoalAction(goalActionDescription: String, position: Int) {
        currentGoals.value!![position].clearActions()
        currentGoals.value!![position].addAction(goalActionDescription)
        currentGoals.value!![position].shouldChangeAction = false
        goalEditing = false
    }


    /**
     * Add sdoh response to a map so it can be associated by the corresponding endpoint
     *
     */
    fun addSDOHAnswer(
        questionID: String,
        questionPosition: Int,
        optionIndex: Int,
        color: Int
    ) {
        // The ranks are sorted by id ascending, with null ids first, and optionIndex indexes this
        // sorted list. For example, rank ids [5, 2, 9] sort to [2, 5, 9], so optionIndex 1 stores
        // 5.
        val determinantRanks = this.sliderOptions[questionID]!!.map {
            it.determinantRank
        }.sortedWith(determinantRankOrder)

        Log.d("SDOH_SLIDER", "\noptionIndex => $optionIndex")
        Log.d("SDOH_SLIDER", "determinantRanks => $determinantRanks")

        // optionIndex must be within the option count, and a null rank fails at the `!!` below.
        val rank = determinantRanks[optionIndex]

        Log.d("SDOH_SLIDER", "rank => $rank")
        answers[questionID] = rank!!.id

        // The shown value is 1-based, so optionIndex 0 becomes 1.
        sdohQuestionIndicatorList.value!![questionPosition].value =
            optionIndex + 1
        sdohQuestionIndicatorList.value!![questionPosition].color =
            color

    }

    /**
     * Achieved actions are removed at once. Other actions are first cancelled on the server and
     * then removed at the same position when the response arrives.
     */
    fun removePreviousGoalAction(position: Int) {
        val actions = activeActions.value!!
        loadingStatus.value = true
        goalActionLoading.value = true

        val goalAction = actions[position]

        // Achieved actions are only removed locally
        if (goalAction.achieved) {
            actions.removeAt(position)
            activeActions.value = actions
            loadingStatus.value = false
            goalActionLoading.value = false
            generateActionsToSubmit()
        } else {

            this.disposables.add(
                repository.cancelGoalAction(
                    goalAction.id
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Uses the position captured when the call started.
                        actions.removeAt(position)
                        activeActions.value = actions
                        loadingStatus.value = false
                        goalActionLoading.value = false
                        generateActionsToSubmit()

                    }, {
                        loadingStatus.value = false
                        goalActionLoading.value = false
                        errorMessage.value = "Error: ${it.message}"
                    })
            )
        }
    }

    /**
     * Clears the check-in questions and the entered form data so the form can start over
     */
    fun resetState() {

        // Only the question flag is reset. The other four flags keep their values.
        loadedFlags[TOUCHFORM_QUESTIONS] = false
        loadingDataCompleted.value = false
        scrollVerticalPosition.value = 0
        touchpointFormQuestions.value = arrayListOf()

        // Clear all other relevant data
        sdohQuestionIndicatorList.value = arrayListOf()
        lastMonthDescription.value = ""
        // Applies the same placeholder rule as `loadActiveActions`.
        currentGoals.value =
            if (activeActions.value!!.isEmpty()) arrayListOf(BHGoal()) else arrayListOf()
        currentNeeds.value = arrayListOf()
        formFinished.value = false
        goalEditing = false
        goalActionsToMatch.value = arrayListOf()
        needsList.value = arrayListOf()
        // Fresh maps replace the old answers and contexts.
        answers = hashMapOf<String, Int>()
        answersContextChange = hashMapOf<String, String>()
        sdohQuestionIndicator.value = -1
    }

    /**
     * The server returns the updated action. Its `achieved` field is copied from `isCompleted`
     * before it replaces the entry at the position and is announced through achievedGoal.
     */
    fun markGoalActionAsAchieved(goalAction: GoalAction, position: Int) {
        val actions = activeActions.value!!

        loadingStatus.value = true

        disposables.add(
            repository.completeGoalAction(
                goalAction.id
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    loadingStatus.value = false

                    val newGoalAction = it
                    newGoalAction.achieved = newGoalAction.isCompleted
                    actions[position] = newGoalAction

                    this.achievedGoal.value = newGoalAction
                    this.activeActions.value = actions
                    generateActionsToSubmit()

                }, {
                    loadingStatus.value = false
                    errorMessage.value = "Error: ${it.message}"
                })
        )
    }

    /**
     * The completed need from the server replaces the one at the position, and needsList is
     * rebuilt.
     */
    fun markNeedAsAchieved(need: Need, position: Int) {
        val needs = activeNeeds.value!!

        loadingStatus.value = true

        disposables.add(
            repository.completeNeed(
                need.id
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    loadingStatus.value = false

                    needs[position] = it

                    this.activeNeeds.value = needs
                    generateNeedList()

                }, {
                    Log.e("LCVFORM", "Error", it)
                    loadingStatus.value = false
                    errorMessage.value = "Error: ${it.message}"
                })
        )
    }

    fun dismissAchievedGoal() {
        this.achievedGoal.value = null
    }


    /**
     * Sets any value without checking that it is a known step.
     */
    fun goToStep(step: Int) {
        this.formStep.value = step
    }


    /**
     * New or completed actions only get their amount changed locally. Others are sent to the
     * server: amount 0 sends `can_have_payments` false, and any other amount sends
     * `stake_match_amount`. For example, 25f gives {"id": id, "goal_action":
     * {"stake_match_amount": 25.0}}.
     */
    fun setGoalMatch(position: Int, amount: Float) {

        val goalAction = this.goalActionsToMatch.value!![position]

        // New or completed goal actions are only changed locally
        if (goalAction.isNewGoalAction || goalAction.isCompleted) {
            goalAction.matchAmount = amount
            // Reassigning the same list notifies observers of the changed amount.
            this.goalActionsToMatch.value = this.goalActionsToMatch.value
            return
        }

        setLoading(true)

        val goalActionJSON = JSONObject()

        if (amount == 0f) {
            goalActionJSON.put("can_have_payments", false)
        } else {
            goalActionJSON.put("stake_match_amount", amount)
        }

        val params = JSONObject()
        params.put("id", goalAction.id)
        params.put("goal_action", goalActionJSON)

        disposables.add(
            repository.changeMatch(goalAction.id, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        setLoading(false)

                        // The returned action replaces the active action with the same id.
                        val actionsList = this.activeActions.value!!
                        val ids = actionsList.map { it.id }
                        val index = ids.indexOf(it.id)

                        actionsList[index] = it

                        this.activeActions.value = actionsList
                        generateActionsToSubmit()
                    }, {
                        handleError(it)
                    }
                )
        )

    }


    /**
     * Each current goal gives its first action, or a new one if it has none, linked back to the
     * goal. Actions with blank descriptions are dropped, and the rest are appended after the
     * active actions.
     */
    fun generateActionsToSubmit() {
        val activeActions = this.activeActions.value!!

        val currentActions = if (currentGoals.value.isNullOrEmpty()) {
            arrayListOf()
        } else {

            currentGoals.value!!.map {

                val action = if (it.actions.isNullOrEmpty()) {
                    GoalAction()
                } else {
                    it.actions!!.first()
                }

                // This sets the goal on the goal's own first action object, not on a copy made
                // here.
                action.goal = it
                action
            }.filter { !it.description.isNullOrBlank() }

        }

        // A new list is made each time, so observers receive a fresh value.
        this.goalActionsToMatch.value = arrayListOf(*activeActions.plus(currentActions).toTypedArray())
    }

    /**
     * Completed or new needs are removed locally. Other needs are cancelled on the server and then
     * removed from activeNeeds by the returned id. On error, `handleError` takes over.
     */
    fun removeNeed(position: Int) {

        loadingStatus.value = true
        val needs = needsList.value
        val need = needs!!.elementAt(position)

        // Completed or new needs are only removed locally
        if (need.isCompleted || need.isNewNeed) {
            needs.removeAt(position)

            // A completed need is removed from activeNeeds, matched by id, and a new one from
            // currentNeeds, matched by identity. Then the combined list is rebuilt.
            if (need.isCompleted) {
                activeNeeds.value!!.removeAt(activeNeeds.value!!.indexOfFirst { it.id == need.id })
                this.activeNeeds.value = this.activeNeeds.value
            } else {
                currentNeeds.value!!.removeAt(currentNeeds.value!!.indexOfFirst { it === need })
                this.currentNeeds.value = this.currentNeeds.value
            }
            this.generateNeedList()
            loadingStatus.value = false

            return
        }

        this.disposables.add(
            repository.cancelNeed(
                need.id
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { canceledNeed ->
                        val needList = activeNeeds.value!!
                        val index = needList.indexOfFirst { it.id == canceledNeed.id }
                        needList.removeAt(index)
                        activeNeeds.value = needList
                        this.generateNeedList()
                        loadingStatus.value = false
                    },
                    {
                        this.handleError(it)
                    }
                )
        )
    }

    /**
     * True when at least one current goal is fully defined. The empty case is handled first
     * because reduce throws on an empty list.
     */
    fun hasFullyDefinedCurrentGoals(): Boolean = if (this.currentGoals.value!!.isNotEmpty()) {

        this.currentGoals.value!!.map {
            it.isFullyDefined
        }.reduce { acc, b ->
            acc || b
        }

    } else {
        false
    }

    /**
     * True when there are active actions or at least one fully defined new goal.
     */
    fun hasMatchableActions(): Boolean {
        val actions = activeActions.value!!

        return actions.size > 0 || hasFullyDefinedCurrentGoals()
    }

    /**
     * The need is added to the existing list without reassigning currentNeeds. Only needsList is
     * republished.
     */
    fun addNewNeed(need: Need) {
        this.currentNeeds.value!!.add(need)
        this.generateNeedList()
    }

    /**
     * Active needs come first, so positions in needsList below the active count refer to server
     * needs.
     */
    private fun generateNeedList() {
        val needs = ArrayList(activeNeeds.value!! + currentNeeds.value!!)
        needsList.value = needs
    }

    /**
     * Builds the full payload from the collected state and marks it as test data outside the
     * production app.
     */
    fun submitForm() {
        setLoading(true)
        disposables.add(
            repository.submitForm(
                beaconHolder,
                generateSubmitParams(!AppFlavorController.getInstance().isProductionApp),
                beaconHolder.isExited
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoading(false)
                    profile.value = it.holder ?: beaconHolder
                    submitResponse.value = it
                }, {
                    handleError(it)
                })
        )
    }

    /**
     * Each need becomes an object with only its description and amount.
     */
    private fun generateNeedsParams(needs: ArrayList<Need>): JSONArray {
        return JSONArray(needs.map {
            val params = JSONObject()
            params.put("description", it.description)
            params.put("amount", it.amount)
            params
        })
    }

    /**
     * Actions are grouped by lower-cased goal description, so goals that differ only in case
     * merge. A group with any goal id sends the first such id; otherwise it sends the description
     * with the first letter capitalized. For example, actions under "get a job" and "Get a job"
     * without ids become one goal "Get a job".
     */
    private fun generatedGoalsParams(actionsToSubmit: ArrayList<GoalAction>): JSONArray {

        val goalActionsPerGoalDescription = actionsToSubmit.groupBy {
            it.goalDescriptionLowerCase
        }

        return JSONArray(goalActionsPerGoalDescription.map { entry ->

            val goalWithId = entry.value.filter { it.goal?.id != null }
            val goalParam = JSONObject()

            // Generate new goal with retrieved actions, if the goal already exists reuse the goal
            if (goalWithId.isNullOrEmpty()) {
                goalParam.put("description", entry.key.capitalize())
            } else {
                goalParam.put("id", goalWithId.first().goal?.id)
            }


            goalParam.put("actions", JSONArray(
                entry.value.map {

                    val param = JSONObject()
                    param.put("description", it.description)

                    // Matchable actions carry their match amount. Other actions are sent as not
                    // rewardable.
                    if (it.isMatchable) {
                        param.put("stake_match_amount", it.matchAmount)
                    } else {
                        param.put("rewardable", false)
                    }

                    param
                }
            ))

            goalParam
        })
    }

    /**
     * Each entry becomes {touchpoint_question_id, answer} plus a context when one exists. The
     * order follows map iteration, not question order.
     */
    private fun generateAnswersParasm(
        answers: HashMap<String, Int>,
        contexts: HashMap<String, String>
    ): JSONArray {

        val array = JSONArray(answers.map {
            val answer = JSONObject()
            answer.put("touchpoint_question_id", it.key)
            answer.put("answer", it.value)
            val context = contexts.get(it.key)
            if (!context.isNullOrEmpty()) answer.put("context", contexts.get(it.key))
            answer
        })

        // Generate last month description as an answer for question with id '1'
        if (!this.lastMonthDescription.value!!.isBlank()) {
            val answer = JSONObject()
            answer.put("touchpoint_question_id", "1")
            answer.put("answer", this.lastMonthDescription.value!!)
            array.put(answer)
        }

        return array
    }

    private fun generateSubmitParams(isTest: Boolean = false): JSONObject {
        try {

            // Completed with id 12: true != false, so it is kept. Pending with id -1: false !=
            // true, so it is kept. Completed with -1 or pending with 12 is dropped.
            val actionsToSubmit = this.goalActionsToMatch.value!!
                .filter {
                    // Keep completed goal actions without the -1 id, and pending ones with the -1 id
                    it.isCompleted != (it.id == -1)
                }

            // Completed with id 7 is kept, and pending with a null id is kept. Completed with a
            // null id or pending with an id is dropped.
            val needsToSubmit = this.needsList.value!!
                .filter {
                    // Keep completed needs with an id, and pending needs without one
                    it.isCompleted != (it.id == null)
                }

            val needsJSON = generateNeedsParams(ArrayList(needsToSubmit))
            val goalsJSON = generatedGoalsParams(ArrayList(actionsToSubmit))
            val answersJSON = generateAnswersParasm(this.answers, this.answersContextChange)

            val touchpointJSON = JSONObject()
            touchpointJSON.put("description", "Checked in with ${organizationName}")
            touchpointJSON.put("is_test", isTest)
            touchpointJSON.put("needs", needsJSON)
            touchpointJSON.put("goals", goalsJSON)
            touchpointJSON.put("touchpoint_answers_attributes", answersJSON)
            touchpointJSON.put("homeless_id", beaconHolder.id)
            // The same shareLCV flag sets both the touchpoint's visibility and should_share.
            touchpointJSON.put("public", this.shareLCV.value!!)

            val params = JSONObject()
            params.put("touchpoint", touchpointJSON)
            params.put("should_share", this.shareLCV.value!!)
            return params
        } catch (e: JSONException) {
            this.handleError(e)
            return JSONObject()
        }
    }

    /**
     * Carries the same touchpoint header as the full payload but no needs, goals or answers, and
     * is always private. Errors are logged and reported to Crashlytics instead of going to
     * `handleError`.
     */
    private fun generateEmptySubmitParams(isTest: Boolean = false): JSONObject {
        try {

            val touchpointJSON = JSONObject()
            touchpointJSON.put("description", "Checked in with ${organizationName}")
            touchpointJSON.put("is_test", isTest)
            touchpointJSON.put("homeless_id", beaconHolder.id)
            touchpointJSON.put("public", false)

            val params = JSONObject()
            params.put("touchpoint", touchpointJSON)
            params.put("should_share", false)
            return params
        } catch (e: JSONException) {
            Log.e("LCVFORM_SUBMIT", "ERROR=> ", e)
            CrashlyticsHelper().logError(e)
            return JSONObject()
        }
    }

    // Utility methods

    private val determinantRankOrder = Comparator<DeterminantRank?> { first, second ->
        compareValues(first?.id, second?.id)
    }

    /**
     * Turns a list into a stream, one item at a time.
     */
    private fun flattenTouchpoints(touchpoints: List<Touchpoint>): Observable<Touchpoint> =
        Observable.fromIterable(touchpoints)

    /**
     * Null answers become an empty list.
     */
    private fun touchpointToAnswers(touchpoint: Touchpoint): ArrayList<TouchpointAnswer> =
        ArrayList(touchpoint.answers ?: listOf())

    /**
     * Mutates and returns the accumulator, so reduce keeps building one list.
     */
    private fun accumulateTouchpointAnswers(
        acc: ArrayList<TouchpointAnswer>,
        answers: ArrayList<TouchpointAnswer>
    ): ArrayList<TouchpointAnswer> {
        acc.addAll(answers)
        return acc
    }

    /**
     * Emits each collected answer on its own.
     */
    private fun flattenAnswers(answers: ArrayList<TouchpointAnswer>): Observable<TouchpointAnswer> =
        Observable.fromIterable(answers)

    /**
     * Mutates and returns the accumulator, so reduce keeps one list.
     */
    private fun accumulateAnswer(
        acc: ArrayList<TouchpointAnswer>,
        answer: TouchpointAnswer
    ): ArrayList<TouchpointAnswer> {
        acc.add(answer)
        return acc
    }

    /**
     * Emits each goal action on its own.
     */
    private fun flattenGoalActions(goalActions: List<GoalAction>): Observable<GoalAction> =
        Observable.fromIterable(goalActions)

    /**
     * Mutates and returns the accumulator, so reduce keeps one list.
     */
    private fun accumulateGoalAction(
        acc: ArrayList<GoalAction>,
        item: GoalAction
    ): ArrayList<GoalAction> {
        acc.add(item)
        return acc
    }

}
