/*
 * Connects an SDOH survey activity's views to its view model. It sets up the question and
 * indicator lists, watches the loading, indicator and error data, and handles the navigation,
 * share-choice and submit clicks. Scrolling the question container recomputes each indicator's
 * state from the question top positions stored on the activity. Next and Previous move a
 * current-question index shared with the scroll logic, then scroll to that question's top. When
 * loading finishes, question data and previous answers go into the questions adapter, and the
 * indicators are rebuilt with answered questions shown as complete.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.MarginSeparationDecorator
import org.valvolor.app.Activities.CommonUI.StickyScrollView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.LCVFormLinearLayoutManager
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicator
import org.valvolor.app.R

/**
 * Keeps no state of its own: every index, list and adapter it touches lives on the activity or its
 * view model, so those must exist before any setup method runs.
 */
class SDOHSurveyController(val sdohSurveyView: SDOHSurveyActivity){
    /**
     *  Setup onScrollListener that updates the question indicator states on scroll and hides the
     *  navigation buttons when the bottom of the container is near.
     */
    public fun setupSDOHQuestionScrolling() {
        val intakeQuestionsContainer = sdohSurveyView.findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer)

        intakeQuestionsContainer.setOnScrollChangeListener(object: NestedScrollView.OnScrollChangeListener {

             // Indicator states are refreshed first; then the nav buttons are shown or hidden from
             // how close the content bottom is.
             override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                 this@SDOHSurveyController.showSelectedAnswersOnQuestionIndicators(scrollY)

                 val lastChild: View = v.getChildAt(v.childCount - 1)
                 // diff is the distance in pixels between the last child's bottom and the bottom
                 // of the visible area. For example, bottom 3000 minus (height 1000 + scroll 1850)
                 // gives 150, which is under 200, so both buttons become INVISIBLE and keep their
                 // layout space.
                 val diff: Int = lastChild.bottom - (v.height + v.scrollY)

                 val showButtons = diff < 200

                 val visibility = if(showButtons) {
                     View.INVISIBLE
                 } else {
                     View.VISIBLE
                 }


                 sdohSurveyView.findViewById<IconTextView>(R.id.nextSDOHQuestionBtn).visibility = visibility
                 sdohSurveyView.findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).visibility = visibility
            }
        })
    }

    public fun setupObservers() {
        // The spinner is hidden once loading reports true and shown otherwise; a null value would
        // throw at the !! below.
        sdohSurveyView.viewModel?.loadingDataCompleted?.observe(sdohSurveyView, object: Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                Log.d("LOADING", "finishedLoading - " + b)
                val loadingSpinner = sdohSurveyView.findViewById<ProgressBar>(R.id.sdohLoading)

                loadingSpinner.visibility = if(b!!) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

        })

        // Hands the view model's list object itself to the adapter, so later in-place state edits
        // to its items are seen by the adapter without a new emission.
        sdohSurveyView.viewModel?.sdohQuestionIndicatorList?.observe(sdohSurveyView, object: Observer<ArrayList<SDOHQuestionIndicator>?> {
            override fun onChanged(list: ArrayList<SDOHQuestionIndicator>?) {
                sdohSurveyView.sdohQuestionIndicatorsAdapter.indicators = list!!
                sdohSurveyView.sdohQuestionIndicatorsAdapter.notifyDataSetChanged()
            }
        })

        // Null errors are skipped, so clearing the error value does not open a dialog.
        sdohSurveyView.viewModel?.error?.observe(sdohSurveyView, Observer<Throwable> { e ->
            if (e != null)
                sdohSurveyView.showErrorDialog(e)
        })

        // Uses the partner name from the session when present, otherwise a fixed default name.
        sdohSurveyView.viewModel?.organizationName = if(sdohSurveyView.sessionData.userData.partnerName != null) sdohSurveyView.sessionData.userData.partnerName!! else "Samaritan Partner"
    }

    public fun setupLayout() {
        sdohSurveyView.findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).adapter = sdohSurveyView.tpQuestionsAdapter
        // The activity is cast to the layout-completed listener; if it does not implement that
        // interface this cast throws.
        sdohSurveyView.findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).layoutManager = LCVFormLinearLayoutManager(sdohSurveyView.context!!, sdohSurveyView as LCVFormLinearLayoutManager.LayoutCompletedListener)


        // Indicators are laid out in a single row with the free space spread between them.
        val layoutManager = FlexboxLayoutManager(sdohSurveyView.context!!, FlexDirection.ROW);
        layoutManager.justifyContent = JustifyContent.SPACE_BETWEEN;
        sdohSurveyView.findViewById<RecyclerView>(R.id.intakeSDOHQuestionIndicators).layoutManager = layoutManager
        sdohSurveyView.findViewById<RecyclerView>(R.id.intakeSDOHQuestionIndicators).adapter = sdohSurveyView.sdohQuestionIndicatorsAdapter

        val dpMargin = sdohSurveyView.context!!.resources.getDimension(R.dimen.lcvf_bottom_margin)
        // getDimension already returns pixels, and applyDimension with COMPLEX_UNIT_PX returns the
        // value unchanged, so margin is that pixel size truncated to an Int.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpMargin, sdohSurveyView.context!!.resources.getDisplayMetrics()).toInt()
        val s = MarginSeparationDecorator(0, margin, "VERTICAL")

        sdohSurveyView.findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).addItemDecoration(s)

        val submitButton = sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.intakeSubmitButton)
        // The intake submit button stays hidden on this screen.
        submitButton.visibility = View.GONE

        // This is a second observer on the same loading flag as in setupObservers; both run on
        // each change, and only true triggers filling the adapter.
        sdohSurveyView.viewModel!!.loadingDataCompleted.observe(sdohSurveyView, object: Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if(b == true) {
                    // These casts throw if any of the three values is still null when loading
                    // reports true, so the view model must set them before raising the flag.
                    val questionList = sdohSurveyView.viewModel!!.sdohQuestions.value as ArrayList<TouchpointQuestion>
                    val previousAnswers = sdohSurveyView.viewModel!!.previousAnswers.value as ArrayList<TouchpointAnswer>
                    val lastLCV = sdohSurveyView.viewModel!!.lastLCV.value as Touchpoint

                    sdohSurveyView.tpQuestionsAdapter.questions = questionList
                    sdohSurveyView.tpQuestionsAdapter.previousAnswers = previousAnswers
                    sdohSurveyView.tpQuestionsAdapter.lastLCV = lastLCV
                    // All three adapter fields are assigned before the reset, so the redraw sees a
                    // consistent set; the indicators are then rebuilt from the same data.
                    sdohSurveyView.tpQuestionsAdapter.notifyDataSetChangedWithReset()

                    this@SDOHSurveyController.setIconWithPreviousAnswersAsComplete(previousAnswers, questionList)
                }
            }
        })
    }

    public fun setupOnClickListenersForSDOHSurvey() {
        sdohSurveyView.findViewById<ImageView>(R.id.sdohBackArrow).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Leaving via the back arrow tells the navigator with false before closing the
                // activity.
                AppNavigator.getInstance().displaySDOHGoalAsComplete(sdohSurveyView, sdohSurveyView.viewModel?.beaconHolder, false)
                sdohSurveyView.finish()
            }
        })

        sdohSurveyView.findViewById<IconTextView>(R.id.nextSDOHQuestionBtn).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Any step forward means an earlier question exists, so Previous gets its solid
                // background.
                sdohSurveyView.findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).background = sdohSurveyView.resources.getDrawable(org.valvolor.app.R.drawable.square_nav_button_solid_purple)

                sdohSurveyView.findViewById<View>(R.id.shareSDOHContent).visibility = View.VISIBLE
                // With five stored tops: index 4 scrolls to the share section and returns from
                // onClick without changing the index; index 2 becomes 3; an index above 4 stays as
                // it is.
                val nextQuestionIndex = if (sdohSurveyView.currentSDOHQuestionIndicatorIndex == sdohSurveyView.questionViewsTopPositions!!.size - 1) {
                    // On the last question, scroll down to the share section instead
                    sdohSurveyView.findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(0, sdohSurveyView.findViewById<View>(R.id.shareSDOHContent).top)
                    return
                } else if (sdohSurveyView.currentSDOHQuestionIndicatorIndex < sdohSurveyView.questionViewsTopPositions!!.size - 1) {
                    sdohSurveyView.currentSDOHQuestionIndicatorIndex + 1
                } else {
                    sdohSurveyView.currentSDOHQuestionIndicatorIndex
                }

                sdohSurveyView.currentSDOHQuestionIndicatorIndex = nextQuestionIndex

                // Scrolls to the stored top of the chosen question; the scroll listener then
                // recomputes the indicators.
                val nextQuestionScrollY = sdohSurveyView.questionViewsTopPositions!!.get(nextQuestionIndex)
                sdohSurveyView.findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(0, nextQuestionScrollY)

            }
        })

        sdohSurveyView.findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Moving from index 1 to 0 leaves nothing earlier, so Previous switches to its
                // light background.
                if(sdohSurveyView.currentSDOHQuestionIndicatorIndex == 1) {
                    sdohSurveyView.findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).background = sdohSurveyView.resources.getDrawable(org.valvolor.app.R.drawable.square_nav_button_light_purple)
                }

                // Clamps at 0, so repeated taps on the first question scroll back to the same top.
                val previousQuestionIndex  =  if (sdohSurveyView.currentSDOHQuestionIndicatorIndex > 0) {
                    sdohSurveyView.currentSDOHQuestionIndicatorIndex - 1
                } else {
                    sdohSurveyView.currentSDOHQuestionIndicatorIndex
                }

                sdohSurveyView.currentSDOHQuestionIndicatorIndex = previousQuestionIndex

                val previousQuestionScrollY = sdohSurveyView.questionViewsTopPositions!!.get(previousQuestionIndex)
                sdohSurveyView.findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(0, previousQuestionScrollY)
            }
        })

        sdohSurveyView.findViewById<RadioButton>(R.id.shareSDOHOptionsYes).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Either share choice enables the submit form button and stores the choice in
                // shareSDOH.
                sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.submitForm).isEnabled = true
                sdohSurveyView.viewModel?.shareSDOH?.value = true
            }
        })

        sdohSurveyView.findViewById<RadioButton>(R.id.shareSDOHOptionsNo).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.submitForm).isEnabled = true
                sdohSurveyView.viewModel?.shareSDOH?.value = false
            }
        })

        sdohSurveyView.submitSDOH.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                if(sdohSurveyView.viewModel != null) {
                    // Validation returns a success flag and a message that is only used when
                    // validation fails.
                    val (success, errorMessage: String?) = sdohSurveyView.viewModel!!.validateSDOHQuestions()
                    if(success) {
                        if(sdohSurveyView.splashController != null) {
                            // The completed splash is shown before the summary is built and the
                            // form is submitted.
                            sdohSurveyView.splashController!!.showSDOHCompletedSplash(true)
                        }

                        // Drops entries whose answer is -1. For example, [(1,3),(2,-1)] becomes
                        // [(1,3)], so only answered questions reach the summary.
                        val sdohSummaryAnswers = sdohSurveyView.viewModel!!.sdohSummaryAnswers.filter { (_, answer) -> answer != -1 } as ArrayList<Pair<Int, Int>>
                        if(sdohSurveyView.sdohSummaryController != null) {
                            sdohSurveyView.sdohSummaryController!!.setupSDOHSummary(sdohSurveyView.viewModel!!.sdohQuestions.value as ArrayList<TouchpointQuestion>,
                                                                                             sdohSummaryAnswers,
                                                                                             sdohSurveyView.viewModel!!.previousAnswers.value as ArrayList<TouchpointAnswer>)
                        }

                        // Submission runs only after validation passes and the summary has been
                        // set up.
                        sdohSurveyView.viewModel?.submitForm()
                    } else {
                        Log.d("ERROR", "should show error message: $errorMessage")
                        if(sdohSurveyView.viewModel?.error != null)
                                // A failed validation goes through the same error LiveData that
                                // setupObservers turns into a dialog, and is marked as not to be
                                // reported.
                                sdohSurveyView.viewModel?.error?.value = SamaritanErrorBuilder()
                                        .setMessage(errorMessage)
                                        .setDisplayMessage(errorMessage)
                                        .setShouldReport(false)
                                        .build()
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the indicator list only when there are previous answers; with null or empty answers
     * the current list is left unchanged.
     */
    private fun setIconWithPreviousAnswersAsComplete(previousAnswers: ArrayList<TouchpointAnswer>?, questions: ArrayList<TouchpointQuestion>) {
        if(previousAnswers != null && previousAnswers.isNotEmpty()) {
            var sdohQuestionIndicatorList = sdohSurveyView.viewModel!!.sdohQuestionIndicatorList
            sdohQuestionIndicatorList.value = ArrayList(questions.mapIndexed { index, question ->
                var state = if(index == 0) "ACTIVE" else "DEFAULT"
                var color = Color.TRANSPARENT
                var answerValue = -1

                // Every answer is checked; if several answers match one question, the last one
                // sets the value and color.
                previousAnswers.forEach { answer ->
                    if(answer.question?.id == question.id) {
                        answerValue = answer.answer.toInt()

                        state = if (index == 0) "ACTIVE" else "COMPLETE"

                        val sliderOptions = ArrayList<SliderOption>(answer.question!!.sliderOptions)
                        // Options are ranked by z_index, and the color comes from where the
                        // answer's rank id falls in that order. For example, sorted ids [7,9,4]
                        // with answer 9 give position 1 of 3; an id not in the list gives position
                        // -1.
                        val sortedSliderOptions = sliderOptions.sortedBy { it!!.relations!!.determinant_rank!!.z_index }.toMutableList()

                        color = sdohSurveyView.getLabelColor(
                                sortedSliderOptions.map { option -> option!!.determinantRank!!.id }.indexOf(answerValue),
                                sortedSliderOptions.map { option -> option!!.determinantRank!!.id }.size
                        )
                    }
                }

                // One indicator is made per question, in question order, so indicator index i
                // always matches question i and the entry in the top-position list.
                SDOHQuestionIndicator(
                        answerValue,
                        question.icon,
                        state,
                        color
                )
            })
        }
    }


    /**
     * Show selected answers as icon states on the question indicator list as the questions scroll in the container
     */
    private fun showSelectedAnswersOnQuestionIndicators(scrollY: Int) {
        // The threshold shifts the probe point down, so a question turns active a little before
        // its top reaches the top of the viewport.
        val scrollY = scrollY + sdohSurveyView.scrollThreshold

        // Requires the indicator list to be already set; a null value throws here.
        val currentIconStates: List<String> = sdohSurveyView.viewModel?.sdohQuestionIndicatorList?.value!!.map { it.state }
        val questionPositionStates: List<String>? = sdohSurveyView.questionViewsTopPositions?.mapIndexed { index, top ->
            val nextView = if(index < sdohSurveyView.questionViewsTopPositions!!.size - 1) sdohSurveyView.questionViewsTopPositions!!.get(index + 1) else sdohSurveyView.questionViewsTopPositions!!.last() * 10
            // A question is ACTIVE while top <= scrollY < next top, and Next and Previous continue
            // from it. Outside its band it shows COMPLETE if it has a value, otherwise DEFAULT.
            val state = if(top > scrollY || nextView <= scrollY) {
                if(sdohSurveyView.viewModel!!.sdohQuestionIndicatorList.value!!.get(index).hasValue()) "COMPLETE" else "DEFAULT"
            } else {
                // This side effect moves the shared current index as the user scrolls.
                sdohSurveyView.currentSDOHQuestionIndicatorIndex = index
                "ACTIVE"
            }

            state
        }

        // Entries are "index|currentState|stateForScrollPosition"
        val zippedStates = currentIconStates.mapIndexed { i, state ->
            "$i|$state|${questionPositionStates?.get(i)}"
        }

        // Only indicators whose state actually changes are updated and redrawn, so a scroll inside
        // one band costs nothing.
        val updatableInstructions = zippedStates.filter { ins ->
            val (_, iconState, positionState) = ins.split("|")
            iconState != positionState
        }

        updatableInstructions.forEach { ins ->
            val (id, iconState, positionState) = ins.split("|")
            // The state is changed in place on the shared list without emitting a new LiveData
            // value, so the list observer does not fire; notifyItemChanged redraws just that row.
            sdohSurveyView.viewModel!!.sdohQuestionIndicatorList.value!!.get(id.toInt()).state = positionState
            sdohSurveyView.sdohQuestionIndicatorsAdapter?.notifyItemChanged(id.toInt())
        }
    }
}
