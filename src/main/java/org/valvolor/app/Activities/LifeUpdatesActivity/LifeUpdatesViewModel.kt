/*
 * Loads a beacon holder's goal actions, needs and past touchpoints with SDOH answers, and
 * publishes each through LiveData. loadData starts the goals, needs and touchpoints requests in
 * parallel on new threads. When touchpoints succeed, a second request fetches the SDOH questions,
 * which are attached to the touchpoint answers and used to filter them. Each stream sets its entry
 * in loadedFlags on success or failure and then recomputes contentLoaded, which turns true once
 * all four flags are set. Every subscription is added to the inherited disposables container.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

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
import org.valvolor.app.Utils.CrashlyticsHelper

/**
 * Takes the beacon holder whose data is loaded, the session user passed on to BaseViewModel, and
 * the repository that supplies every stream.
 */
class LifeUpdatesViewModel(
    val beaconHolder: BeaconHolder,
    sessionData: User,
    private val repository: LifeUpdatesRepository) :
    BaseViewModel(userSessionData = sessionData) {

    /**
     * Keys of loadedFlags, one for each part of the data that must finish before contentLoaded can
     * turn true.
     */
    companion object {
        const val GOALS = "GOALS"
        const val NEEDS = "NEEDS"
        const val SDOH_QUESTIONS = "SDOH_QUESTIONS"
        const val SDOH_ANSWERS = "SDOH_ANSWERS"
    }

    val goals = MutableLiveData(ArrayList<GoalAction>())
    val needs = MutableLiveData<List<Need>>(ArrayList<Need>())
    /**
     * All the social determinant questions, with their custom ranking options
     */
    val sdohQuestions = MutableLiveData(ArrayList<TouchpointQuestion>())
    /**
     * Holds only the touchpoints that keep at least one ranked SDOH answer after
     * populateAnswersWithQuestionData runs.
     */
    val touchpointsWithSDOHAnswers = MutableLiveData<List<Touchpoint>>(ArrayList<Touchpoint>())
    /**
     * Slider options of each SDOH question, keyed by the question id as a string and filled when
     * the questions load.
     */
    private var sliderOptions: MutableMap<String, ArrayList<SliderOption>> =
        mutableMapOf()
    /**
     * This [loadedFlags] hashmap will be used to set when not all the data has finished loading
     * in this view model to change the [contentLoaded] to true
     */
    var loadedFlags: HashMap<String, Boolean> = hashMapOf(
        GOALS to false,
        NEEDS to false,
        SDOH_QUESTIONS to false,
        SDOH_ANSWERS to false)
    /**
     * Starts false because every flag starts false. It is not recomputed on its own, so each
     * callback reassigns it after setting its flag.
     */
    val contentLoaded = MutableLiveData(loadedFlags[GOALS]!! &&
            loadedFlags[NEEDS]!! &&
            loadedFlags[SDOH_ANSWERS]!! &&
            loadedFlags[SDOH_QUESTIONS]!!)

    override fun loadData() {
        // Flattens the returned list, tags each goal action with this holder, then reduces the
        // items back into one list. Because reduce is given a seed, an empty source still emits an
        // empty list.
        val goalsDisposable = repository.getGoals(beaconHolder.id)
            .subscribeOn(Schedulers.newThread())
            .flatMap{ Observable.fromIterable(it) } // turn list into individual elements
            .map { goalAction: GoalAction ->
                goalAction.holder = beaconHolder // attach our beacon holder to each goal action
                goalAction
            }
            .reduce(arrayListOf(), { t1: ArrayList<GoalAction>?, t2: GoalAction? ->
                t1!!.apply {
                    add(t2!!)
                }
            })
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: ArrayList<GoalAction>? ->
                    goals.value = result
                    // The flag is set before the recompute; otherwise the last stream to finish
                    // would leave contentLoaded false.
                    setLoadedForFlag(GOALS, true)
                    contentLoaded.value = loadedFlags[GOALS]!! &&
                            loadedFlags[NEEDS]!! &&
                            loadedFlags[SDOH_ANSWERS]!! &&
                            loadedFlags[SDOH_QUESTIONS]!!
                }, { e: Throwable -> // error
                    CrashlyticsHelper().logError(e)
                    // A failed request publishes an empty list and still counts as loaded, so one
                    // error doesn't keep contentLoaded false.
                    goals.value = arrayListOf()
                    setLoadedForFlag(GOALS, true)
                    contentLoaded.value = loadedFlags[GOALS]!! &&
                            loadedFlags[NEEDS]!! &&
                            loadedFlags[SDOH_ANSWERS]!! &&
                            loadedFlags[SDOH_QUESTIONS]!!
                })
        // Needs are published as returned, with no per-item processing.
        val needsDisposable =
            repository.getNeeds(beaconHolder.id).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result: List<Need> ->
                    needs.value = result
                    setLoadedForFlag(NEEDS, true)
                    contentLoaded.value = loadedFlags[GOALS]!! &&
                            loadedFlags[NEEDS]!! &&
                            loadedFlags[SDOH_ANSWERS]!! &&
                            loadedFlags[SDOH_QUESTIONS]!!
                },
                { error ->
                    CrashlyticsHelper().logError(error)
                    needs.value = arrayListOf()
                    setLoadedForFlag(NEEDS, true)
                    contentLoaded.value = loadedFlags[GOALS]!! &&
                            loadedFlags[NEEDS]!! &&
                            loadedFlags[SDOH_ANSWERS]!! &&
                            loadedFlags[SDOH_QUESTIONS]!!
                })

        /**
         * All the previous touchpoints with SDOH answers for this holder.
         */
        val touchpointsDisposable = repository.getPreviousTouchpointsWithSDOHAnswersForHolder(beaconHolder.id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    loadSDOHQuestionDataToAttachToTouchpoints(result)
                }, { error ->
                    CrashlyticsHelper().logError(error)
                    // When touchpoints fail, SDOH_ANSWERS and SDOH_QUESTIONS are marked loaded here,
                    // since questions are only requested from the success branch.
                    touchpointsWithSDOHAnswers.value = arrayListOf()
                    setLoadedForFlag(SDOH_ANSWERS, true)
                    setLoadedForFlag(SDOH_QUESTIONS, true)
                    contentLoaded.value = loadedFlags[GOALS]!! &&
                            loadedFlags[NEEDS]!! &&
                            loadedFlags[SDOH_ANSWERS]!! &&
                            loadedFlags[SDOH_QUESTIONS]!!
                }
            )

        // Keeping these subscriptions lets the base class dispose them together with the one added
        // later for the questions.
        disposables.apply {
            add(touchpointsDisposable)
            add(needsDisposable)
            add(goalsDisposable)
        }
    }

    /**
     * Loads the social determinant questions and attaches them to the answers of the given
     * touchpoints.
     */
    fun loadSDOHQuestionDataToAttachToTouchpoints(touchpoints: List<Touchpoint>) {
        // No subscribeOn is applied here, so the subscription happens on whichever thread calls
        // this method. From loadData, that is the main thread.
        val questionsDisposable =
            repository
                .getSDOHQuestions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { sdohQuestions: List<TouchpointQuestion> ->
                        setLoadedForFlag(SDOH_QUESTIONS, true)
                        // On a first load, SDOH_ANSWERS is still false at this point, so this
                        // recompute leaves contentLoaded false. The second recompute below is the
                        // one that can turn it true.
                        this@LifeUpdatesViewModel.contentLoaded.value =
                            loadedFlags[GOALS]!! &&
                                    loadedFlags[NEEDS]!! &&
                                    loadedFlags[SDOH_ANSWERS]!! &&
                                    loadedFlags[SDOH_QUESTIONS]!!
                        // Only questions whose questionType_2 equals SOCIAL_DETERMINANT are kept.
                        // The same list is published and used as the lookup for matching answers.
                        val sdohResults = sdohQuestions.filter {
                            it.questionType_2 == TouchpointQuestion.SOCIAL_DETERMINANT
                        } as ArrayList<TouchpointQuestion>

                        for (sdohQuestion in sdohResults) {
                            /**
                             * Keep the [SliderOption]s of each question by question id.
                             */
                            this@LifeUpdatesViewModel.sliderOptions[sdohQuestion.id.toString()] =
                                sdohQuestion.sliderOptions
                        }

                        this@LifeUpdatesViewModel.sdohQuestions.value = sdohResults
                        this@LifeUpdatesViewModel.touchpointsWithSDOHAnswers.value =
                            if (touchpoints.isNotEmpty()) {
                                populateAnswersWithQuestionData(touchpoints, sdohResults)
                            } else {
                                ArrayList()
                            }
                        setLoadedForFlag(SDOH_ANSWERS, true)
                        this@LifeUpdatesViewModel.contentLoaded.value =
                            loadedFlags[GOALS]!! &&
                                    loadedFlags[NEEDS]!! &&
                                    loadedFlags[SDOH_ANSWERS]!! &&
                                    loadedFlags[SDOH_QUESTIONS]!!
                    }, { error: Throwable ->
                        setLoadedForFlag(SDOH_QUESTIONS, true)
                        setLoadedForFlag(SDOH_ANSWERS, true)
                        this@LifeUpdatesViewModel.contentLoaded.value =
                            loadedFlags[GOALS]!! &&
                                    loadedFlags[NEEDS]!! &&
                                    loadedFlags[SDOH_ANSWERS]!! &&
                                    loadedFlags[SDOH_QUESTIONS]!!
                        // The error goes to the inherited handler only after the flags and
                        // contentLoaded are updated.
                        this.handleError(error)
                    }
                )
        disposables.add(questionsDisposable)
    }

    /**
     * Attaches the matching question to each answer and keeps only the touchpoints that still
     * have ranked SDOH answers
     */
    fun populateAnswersWithQuestionData(
        touchpoints: List<Touchpoint>,
        questions: ArrayList<TouchpointQuestion>
    ): List<Touchpoint> {
        // Maps question id to question. If two questions share an id, the later one replaces the
        // earlier.
        val questionMap = mutableMapOf<Int?, TouchpointQuestion>()
        for (q in questions) {
            questionMap[q.id] = q
        }
        /**
         * Add the [TouchpointQuestion] to the [TouchpointAnswer]
         */
        for (touchpoint in touchpoints) {
            for (answer in touchpoint.answers) {
                // Replaces each answer's question with the full question that has the same id. If
                // the answer has no question, or the id is not among the SDOH questions, the
                // question becomes null. The next pass drops answers with a null question. This
                // changes the given touchpoints in place.
                answer.question = questionMap[answer.question?.id]
            }
        }

        /**
         * Remove answers that have no matching SDOH question or whose value matches none of
         * the question's determinant ranks.
         */
        for (touchpoint in touchpoints) {
            val answers = ArrayList<TouchpointAnswer>()
            touchpoint.answers.forEach { tpAnswer: TouchpointAnswer ->
                tpAnswer.question?.let {
                    val determinants =
                        it.sliderOptions.map {
                            sliderOption: SliderOption -> sliderOption.determinantRank
                        }.filter {
                            // An answer is kept only if its value, converted to Int, equals the id
                            // of a determinant rank among its question's slider options. For
                            // example, a value that converts to 3 needs some slider option whose
                            // rank id is 3.
                            rank: DeterminantRank -> rank.id == tpAnswer.answer.toInt()
                        }
                    if (determinants.isNotEmpty()) {
                        answers.add(tpAnswer)
                    }
                }
            }
            // The touchpoint's answers are replaced by the filtered list, so the caller's objects
            // lose the dropped answers.
            touchpoint.answers = answers
        }

        // Drops touchpoints left with no answers. For example, three touchpoints where one keeps
        // zero answers return two.
        return touchpoints.filter {touchpoint -> touchpoint.answers.isNotEmpty() }
    }


    /**
     * Marks one part of the data on this viewmodel as loaded
     */
    private fun setLoadedForFlag(flag: String, loaded: Boolean) {
        // Only writes the map. Callers must recompute contentLoaded themselves afterwards.
        loadedFlags[flag] = loaded
    }

}
