/*
 * Runs a survey screen. It resolves a touchpoint id from the intent extras, builds a view model
 * that loads the survey data, and creates question, indicator and summary adapters that three
 * controllers use to set up observers, layout, scrolling, clicks and a completion splash. When the
 * question list finishes laying out, the activity records each question view's top offset and
 * builds a color selector sized to the list width. Answer callbacks turn the chosen option into a
 * label color for the view model, and indicator or view callbacks scroll the container to the
 * recorded offsets, so these need onLayoutCompleted to have run first.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.StickyScrollView
import org.valvolor.app.Activities.LifecareVisitForm.Components.LCVFormLinearLayoutManager
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicatorAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicatorViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList.SDOHQuestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList.SDOHQuestionViewHolder
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHAnswersSummary.SDOHAnswersSummaryAdapter
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHAnswersSummary.SDOHAnswersSummaryViewHolder
import org.valvolor.app.R
import org.valvolor.app.Utils.UIUtils.ColorGradientSelector
import org.valvolor.app.Utils.UserSessionData

class SDOHSurveyActivity
    : BaseActivity(),
        SDOHSurveyListener,
        SDOHQuestionViewHolder.TouchpointAnswerViewHolderListener,
        SDOHQuestionIndicatorViewHolder.IconSelectedListener,
        LCVFormLinearLayoutManager.LayoutCompletedListener,
        SDOHAnswersSummaryViewHolder.SDOHAnswersSummaryViewHolderListener
{

    // Supplies the user data, city subdomain and API token that getViewModel passes to the
    // repository.
    var sessionData = UserSessionData(this)

    var sdohSurveyController: SDOHSurveyController? = null
    var splashController: SDOHCompleteSplashController? = null
    var sdohSummaryController: SDOHSummaryController? = null

    var viewModel: SDOHSurveyViewModel? = null

    lateinit var sdohSummaryListAdapter: SDOHAnswersSummaryAdapter
    lateinit var tpQuestionsAdapter: SDOHQuestionAdapter
    lateinit var sdohQuestionIndicatorsAdapter: SDOHQuestionIndicatorAdapter

    lateinit var submitSDOH: TextView

    // Top offset of each question view, in the order of the adapter's viewList; scrollToView and
    // onIconSelected index into it.
    lateinit var questionViewsTopPositions: ArrayList<Int>
    private lateinit var colorSelector: ColorGradientSelector
    // Set in onLayoutCompleted to four times the header container height, e.g. a 60px header gives
    // 240.
    var scrollThreshold: Int = 0

    // Holds the position last passed to onIconSelected.
    var currentSDOHQuestionIndicatorIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sdoh_survey)


        submitSDOH = findViewById(R.id.submitForm)

        // getViewModel reuses an existing view model, so loadData runs on the instance this
        // activity keeps.
        viewModel = getViewModel(this.getTouchPoint())
        viewModel?.loadData()

        // Both adapters start with empty lists, and this activity is their callback listener.
        tpQuestionsAdapter = SDOHQuestionAdapter(
                ArrayList(),
                ArrayList(),
                null,
                this
        )
        sdohQuestionIndicatorsAdapter = SDOHQuestionIndicatorAdapter(ArrayList(), this)

        val intakeSDOHQuestionsRV = findViewById(R.id.intakeSDOHQuestionsRV) as RecyclerView
        intakeSDOHQuestionsRV.adapter = tpQuestionsAdapter
        (findViewById(R.id.intakeSDOHQuestionsRV) as RecyclerView).layoutManager = LCVFormLinearLayoutManager(this.context!!, this)

        sdohSummaryListAdapter = SDOHAnswersSummaryAdapter(ArrayList(), ArrayList(), mapOf(), this)

        sdohSurveyController = SDOHSurveyController(this)
        splashController = SDOHCompleteSplashController(this)
        sdohSummaryController = SDOHSummaryController(this)


        // The adapters and submitSDOH are assigned before these calls, because lateinit fields
        // throw if they are read before assignment.
        sdohSurveyController!!.setupObservers()
        sdohSurveyController!!.setupLayout()
        sdohSurveyController!!.setupSDOHQuestionScrolling()
        sdohSurveyController!!.setupOnClickListenersForSDOHSurvey()

        splashController!!.setUpSDOHCompletedSplash()

    }

    private fun getTouchPoint(): Int {
        val bundle = intent.extras
        // Missing extras make the !! throw; -1 is the default, so an absent key falls through to
        // the beacon lookup.
        var tpID = bundle!!.getInt(TOUCHPOINT_ID, -1)
        // Without a valid touchpoint id in the extras, fall back to the beacon holder's id
        if (tpID <= 0) {
            val beaconHolder = bundle.getParcelable<BeaconHolder>("BEACON_HOLDER_EXTRA") as BeaconHolder
            tpID = beaconHolder.id
        }
        return tpID
    }

    // ViewModelProviders hands back the same SDOHSurveyViewModel for this activity across
    // configuration changes, and the factory only runs when none exists yet.
    fun getViewModel(touchpointID: Int): SDOHSurveyViewModel {
        if (viewModel == null) {
            val repository = sessionData.userData.let { SDOHSurveyRepository(it,sessionData.currentCitySubdomain,sessionData.userData.apiToken) }

            viewModel = ViewModelProviders
                    .of(this, SDOHSurveyViewModelFactory(touchpointID, getBeaconHolder(), repository,sessionData))
                    .get(SDOHSurveyViewModel::class.java)
        }
        return viewModel!!
    }

    fun getBeaconHolder(): BeaconHolder {
        val bundle = intent.extras
        // If the extras or the BEACON_HOLDER_EXTRA parcelable are absent, the !! or the cast to
        // the non-null type throws.
        val beaconHolder = bundle!!.getParcelable<BeaconHolder>("BEACON_HOLDER_EXTRA") as BeaconHolder

        return beaconHolder
    }


    override fun goToSDOHSurvey() {

    }

    override fun onLayoutCompleted() {

        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        scrollThreshold = (findViewById(R.id.intakeSDOHHeaderContainer) as LinearLayout).height * 4

        // Takes a snapshot of the tops at this point in the layout, so the offsets used for
        // scrolling do not follow later layout changes.
        questionViewsTopPositions = ArrayList(tpQuestionsAdapter.viewList.map { item -> item.top })

        // Converts 30dp to pixels; at density 2 this is 60px, so a 1080px-wide list leaves 1080 -
        // 120 = 960 for the gradient.
        val paddingPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                this.context!!.resources.displayMetrics
        ).toInt()

        val width = (findViewById(R.id.intakeSDOHQuestionsRV) as RecyclerView).measuredWidth - paddingPixels.times(2)

        Log.d("SDOH", width.toString())

        colorSelector = ColorGradientSelector(this.context!!, width)
    }

    // The color is computed before the answer is stored, and validation runs after it, so it sees
    // the new answer.
    override fun onAnswerSelected(questionID: String, questionPosition: Int, option: Int, totalOptions: Int) {
        val labelColor = getLabelColor(option, totalOptions)
        viewModel?.addSDOHAnswer(questionID, questionPosition, option, labelColor)

        viewModel?.validateSDOHQuestions()
    }

    // Keyed by question id, so a later change for the same question replaces the earlier text.
    override fun contextChangeAdded(questionID: String, contextChanged: String) {
        viewModel?.answersContextChange?.put(questionID, contextChanged)
    }

    override fun getLabelColor(optionIndex: Int, totalOptions: Int): Int {
        return colorSelector.getLabelColor(optionIndex, totalOptions)
    }

    // indexOf gives -1 for a view that is not in viewList, and the list lookup then throws.
    override fun scrollToView(v: View) {
        val questionScrollView = findViewById(R.id.intakeSDOHQuestionsContainer) as StickyScrollView
        val viewPosition = questionViewsTopPositions[tpQuestionsAdapter.viewList.indexOf(v)]

        questionScrollView.smoothScrollTo(0, viewPosition)
    }

    // The position indexes questionViewsTopPositions directly, so indicator positions must line up
    // with the question order.
    override fun onIconSelected(position: Int) {
        val questionScrollView = findViewById(R.id.intakeSDOHQuestionsContainer) as StickyScrollView
        val viewPosition = questionViewsTopPositions[position]

        questionScrollView.smoothScrollTo(0, viewPosition)
        this.currentSDOHQuestionIndicatorIndex = position

    }

    // Detaches this activity from the five LiveData streams on the view model.
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.loadingDataCompleted?.removeObservers(this)
        viewModel?.error?.removeObservers(this)
        viewModel?.sdohLoaded?.removeObservers(this)
        viewModel?.sdohQuestions?.removeObservers(this)
        viewModel?.sdohQuestionIndicatorList?.removeObservers(this)
    }

    companion object {

        const val SDOH_COMPLETE = "SDOH_COMPLETE"
        const val TOUCHPOINT_ID = "TOUCHPOINT_ID"
        const val TOUCHPOINT = "TOUCHPOINT"
    }


}
