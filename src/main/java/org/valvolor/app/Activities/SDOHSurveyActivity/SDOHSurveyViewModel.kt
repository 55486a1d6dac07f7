/*
 * Loads the data for a social-determinants-of-health survey, records the user's slider answers and
 * submits them as a touchpoint for one beacon holder. loadData starts four independent streams
 * (questions, active goals, the check-in touchpoint and the last visit), and the check-in stream
 * then starts loadDependencies for the holder's earlier touchpoints. Each stream that counts
 * toward loading sets its own loaded flag on the main thread and recomputes loadingDataCompleted.
 * The answers picked in addSDOHAnswer are kept in sdohAnswers and later serialised by
 * generateSubmitParams when submitForm is called.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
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
 * Subscriptions are added to the inherited disposables, and errors are routed either to
 * handleError or to the crash logger.
 */
class SDOHSurveyViewModel(val touchpointID : Int, val beaconHolder: BeaconHolder, sessionData: User, private val sdohSurveyRepository: SDOHSurveyRepository): BaseViewModel(sessionData) {
    //Form globals
    val activeSDOHGoal: MutableLiveData<ArrayList<GoalAction>> = MutableLiveData(ArrayList())
    /**
     * Holds only questions whose questionType_2 is SOCIAL_DETERMINANT, in the order the repository
     * returned them.
     */
    val sdohQuestions: MutableLiveData<ArrayList<TouchpointQuestion>> = MutableLiveData(ArrayList())
    /**
     * Maps a question id, as a string, to the chosen determinant rank id; a second answer to the
     * same question overwrites the first.
     */
    var sdohAnswers: MutableLiveData<HashMap<String, Int>> = MutableLiveData(HashMap())
    /**
     * Holds one (question id, rank id) pair per question, by position; -1 marks a question that
     * has no answer yet.
     */
    var sdohSummaryAnswers: ArrayList<Pair<Int, Int>> = ArrayList()
    /**
     * Has one indicator per question at the same position; addSDOHAnswer indexes it with
     * questionPosition.
     */
    var sdohQuestionIndicatorList: MutableLiveData<ArrayList<SDOHQuestionIndicator>> = MutableLiveData(ArrayList())
    val shareSDOH = MutableLiveData(false)
    /**
     * Maps a question id string to that question's slider options, which addSDOHAnswer needs to
     * turn an option index into a rank id.
     */
    private var sliderOptions = mutableMapOf<String, ArrayList<SliderOption>>()

    //Data sources
    val sdohLoaded = MutableLiveData(false)
    val lastLCV = MutableLiveData<Touchpoint>()
    val lastLCVloaded = MutableLiveData(false)
    val checkinDataLoaded = MutableLiveData(false)
    val loadingDataCompleted = MutableLiveData(false);
    val touchpoint = MutableLiveData<Touchpoint>()
    val touchpointsWithSDOHAnswers = MutableLiveData<List<Touchpoint>>(ArrayList())
    val previousAnswers = MutableLiveData<ArrayList<TouchpointAnswer>>(java.util.ArrayList())
    var answersContextChange = HashMap<String, String>()
    val previousAnswersLoaded = MutableLiveData(false)

    var organizationName: String = "";

    public override fun loadData() {
        sdohSurveyRepository.getSDOHQuestions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadedQuestions ->
                    sdohLoaded.value = true

                    // The flag is recomputed before the questions are processed, so an observer
                    // can see completion before sdohQuestions is set.
                    loadingDataCompleted.value = updateLoadingStatus()
                    val transformedQuestions = ArrayList(loadedQuestions.filter { it.questionType_2 == TouchpointQuestion.SOCIAL_DETERMINANT })
                    transformedQuestions.forEach { q -> sliderOptions[q.id.toString()] = q.sliderOptions }
                    sdohQuestions.value = transformedQuestions

                    // The questions and the earlier touchpoints arrive in either order; whichever
                    // callback runs second pairs them, because only then is the other list
                    // non-empty.
                    if (touchpointsWithSDOHAnswers.value.isNullOrEmpty() == false) {
                        val answerPopulated = populateAnswersWithQuestionData(touchpointsWithSDOHAnswers.value!!, transformedQuestions)
                        if (answerPopulated.isNotEmpty()) {
                            // Only the first touchpoint that kept any valid answers supplies the
                            // previous answers, following the order the repository returned.
                            previousAnswers.value = answerPopulated.get(0).answers as ArrayList<TouchpointAnswer>
                        }
                    }

                    transformedQuestions.forEach {
                        sdohSummaryAnswers.add(Pair<Int, Int>(it.id, -1))
                    }

                    // The first question starts ACTIVE and the rest start DEFAULT, so three
                    // questions give ACTIVE, DEFAULT, DEFAULT.
                    sdohQuestionIndicatorList.value = transformedQuestions.mapIndexed { index, x -> SDOHQuestionIndicator(icon = x.icon, state = if(index == 0) "ACTIVE" else "DEFAULT") }.toCollection(ArrayList())


                }, { e ->
                    sdohLoaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                    handleError(e)
                })
                .also { disposables.add(it) }

        // Each goal is flattened out, has its holder set, is kept only if its actionType is
        // "lifecarable", and is collected back into one list. This stream does not take part in
        // the loading flags.
        sdohSurveyRepository.getActiveGoals(beaconHolder.id).subscribeOn(Schedulers.newThread())
                .flatMap { Observable.fromIterable(it) }
                .map { x -> x.holder = beaconHolder; x }
                .filter { it.actionType == "lifecarable" }
                .reduce(ArrayList<GoalAction>()) { acc, item -> acc.add(item); acc }
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    activeSDOHGoal.value = it
                }, {
                    CrashlyticsHelper().logError(it)
                })
                .also { disposables.add(it) }

        sdohSurveyRepository.fetchTouchpoint(this.touchpointID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    checkinDataLoaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                    // previousAnswersLoaded is set only inside loadDependencies, so it is reached
                    // only after this touchpoint fetch succeeds.
                    loadDependencies(it)
                }, {
                    checkinDataLoaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                    handleError(it)
                })
                .also { disposables.add(it) }

        sdohSurveyRepository.getLastLCV(this.beaconHolder.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    lastLCV.value = it
                    lastLCVloaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                }, {
                    lastLCVloaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                    Log.e("LCVFORM", "Error while loading previous touchpoint", it);
                })
                .also { disposables.add(it) }


    }

    /**
     * Stores the check-in touchpoint and then loads the holder's earlier touchpoints to prefill
     * previousAnswers. On error, previousAnswers is set to an empty list and the flag is still
     * set, so loading can still finish.
     */
    fun loadDependencies(tp: Touchpoint) {
        this.touchpoint.value = tp
        sdohSurveyRepository.getPreviousTouchpointsForHolder(tp.beaconHolder.id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    touchpointsWithSDOHAnswers.value = it
                    if (sdohQuestions.value.isNullOrEmpty() == false) {
                        val answerPopulated = populateAnswersWithQuestionData(it, sdohQuestions.value!!)
                        if (answerPopulated.isNotEmpty()) {
                            previousAnswers.value = answerPopulated.get(0).answers as ArrayList<TouchpointAnswer>
                        }
                    }
                    previousAnswersLoaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                }, {
                    CrashlyticsHelper().logError(it)
                    this.previousAnswers.value = ArrayList<TouchpointAnswer>()
                    previousAnswersLoaded.value = true
                    loadingDataCompleted.value = updateLoadingStatus()
                })
                .also { disposables.add(it) }
    }

    /*
        Iterate over all questions and find the previous SDOH questions that have been previously answered
    */
    fun populateAnswersWithQuestionData(
        touchpoints: List<Touchpoint>,
        questions: java.util.ArrayList<TouchpointQuestion>
    ): List<Touchpoint> {
        // Indexes the questions by id so that each answer's partial question can be swapped for
        // the full loaded question.
        val questionAnswerMap = mutableMapOf<Int, TouchpointQuestion>()
        questions.forEach { questionAnswerMap[it.id] = it }

        // The touchpoints passed in are changed in place: their answers get new question objects
        // and are then replaced by a filtered list.
        touchpoints.forEach { str ->
            str.answers.forEach { qa ->
                qa.question = questionAnswerMap[qa.question?.id]
            }
        }

        touchpoints.forEach { x ->
            x.answers = ArrayList(x.answers.filter { qa ->
                qa.question?.let {
                    // An answer is kept only if its numeric value equals the id of one of its
                    // question's determinant ranks. Answers whose question is not among the loaded
                    // SDOH questions end up with a null question and are dropped.
                    it.sliderOptions
                        .map { it.determinantRank }
                        .map { it.id }
                        .any { it == qa.answer.toInt() }
                } ?: false
            })
        }

        // Touchpoints left with no matching answers are dropped, so an empty result means there is
        // nothing to prefill.
        return touchpoints.filter { !it.answers.isNullOrEmpty() }
    }

    //adds the answer to the already provided sdoh answers
    fun addSDOHAnswer(questionID: String, questionPosition: Int, optionIndex: Int, color: Int) {

        //Get the slider's id for the check in
        val answer = sliderOptions[questionID]!!
            .map { it.determinantRank }
            .sortedWith { rank, rank1 -> rank!!.z_index - rank1!!.z_index }
            .get(optionIndex)
            .id

        //Add it to the answers
        sdohAnswers.value!!.put(questionID, answer)
        // The indicator value is one-based: optionIndex 0 shows as 1.
        sdohQuestionIndicatorList.value!![questionPosition].value = optionIndex + 1
        sdohQuestionIndicatorList.value!![questionPosition].color = color

        //Save it in order to display the proper order
        sdohSummaryAnswers.set(questionPosition, (Pair(questionID.toInt(), answer)))
    }

    /**
     * Passes when at least one question has an answer; the message is empty on success and is
     * otherwise the fixed prompt.
     */
    fun validateSDOHQuestions(): Pair<Boolean, String> {

        //Just add a default disclaimer, there is no custom content
        val validated = !sdohAnswers.value.isNullOrEmpty()
        val disclaimer = when (validated) {
            true -> ""
            false -> "Please include at least one Social Determinants of Health answer"
        }

        return Pair(validated, disclaimer)
    }

    /**
     * Returns the LiveData's current value, which can be null.
     */
    fun isLoadingCompleted(): Boolean? {
        return this.loadingDataCompleted.value
    }

    fun updateLoadingStatus(): Boolean {
        // Each flag starts as false, so the non-null assertions hold; every one of the four loads
        // must report before this returns true.
        return sdohLoaded.value!! && lastLCVloaded.value!! && checkinDataLoaded.value!! && previousAnswersLoaded.value!!
    }

    fun submitForm() {
        // Non-production app flavors mark the touchpoint as a test.
        val isTest = !AppFlavorController.getInstance().isProductionApp;
        //Create the json to be submitted
        val params = this.generateSubmitParams(isTest);
        // The repository may return null, in which case nothing is subscribed. A successful
        // response is ignored.
        sdohSurveyRepository.submitForm(this.beaconHolder, params)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({

                }, {
                    this.handleError(it)
                })
                ?.also { this.disposables.add(it) }

    }

    private fun generateSubmitParams(isTest: Boolean = false): JSONObject {
        try {
            // The answer map is read at submit time, so it includes every answer given up to this
            // call.
            val answers = generateAnswersParams(sdohAnswers.value!!, answersContextChange)


            // Generate the official JSON that will be submitted to the server
            val touchpoint = JSONObject()
            touchpoint.put("description", "Checked in with ${this.organizationName}")
            touchpoint.put("is_test", isTest)
            touchpoint.put("touchpoint_answers_attributes", answers)
            touchpoint.put("homeless_id", beaconHolder.id)
            // The same share flag sets both the touchpoint's public field and the top-level
            // should_share field.
            touchpoint.put("public", shareSDOH.value!!)

            val params = JSONObject()
            params.put("touchpoint", touchpoint)
            //Share flag for the push items
            params.put("should_share", shareSDOH.value!!)
            return params

        } catch (e: org.json.JSONException) {
            // On a JSON error the error is reported and an empty object is returned, and
            // submitForm still sends it.
            this.handleError(e);
            return JSONObject()
        }
    }

    /**
     * Builds one JSON object per answered question. For example, {"7"→20} with context
     * {"7"→"moved"} becomes [{"touchpoint_question_id":"7","answer":20,"context":"moved"}].
     */
    @Throws(JSONException::class)
    fun generateAnswersParams(answers: HashMap<String, Int>, contexts:HashMap<String, String>): JSONArray{
        return JSONArray(answers.map { entry ->
            val answer = JSONObject()
            answer.put("touchpoint_question_id", entry.key)
            answer.put("answer", entry.value)

            // A context is added only when it is present and non-empty for that question id.
            if(!contexts.get(entry.key).isNullOrEmpty()){
                Log.d("SUBMIT", "context - ${contexts.get(entry.key)}")
                answer.put("context", contexts.get(entry.key))
            }

            return@map answer
        })
    }


}
