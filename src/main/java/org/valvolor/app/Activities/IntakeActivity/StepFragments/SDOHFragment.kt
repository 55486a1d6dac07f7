/*
 * Shows an intake step where SDOH questions sit in a RecyclerView inside a StickyScrollView, with
 * a row of indicator icons that mark each question as active, complete or default. Question and
 * indicator lists come from viewModel LiveData, and picked answers go back through
 * onAnswerSelected to viewModel.addSDOHAnswer and validateSDOHQuestions. onLayoutCompleted records
 * each question's top, the scroll threshold and the color selector. It must run before the scroll
 * listener, the Next and Previous buttons, icon taps or answer picks use those fields.
 * currentSDOHQuestionIndicatorIndex is shared by the scroll listener, both buttons and icon taps,
 * so each continues from where the others left it.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.MarginSeparationDecorator
import org.valvolor.app.Activities.CommonUI.StickyScrollView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.LCVFormLinearLayoutManager
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicatorAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicatorViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList.SDOHQuestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList.SDOHQuestionViewHolder
import org.valvolor.app.R
import org.valvolor.app.Utils.UIUtils.ColorGradientSelector

/**
 * Serves as the callback target for the question view holders, the custom layout manager and the
 * indicator icons.
 */
class SDOHFragment : IntakeFragment(), SDOHQuestionViewHolder.TouchpointAnswerViewHolderListener, LCVFormLinearLayoutManager.LayoutCompletedListener, SDOHQuestionIndicatorViewHolder.IconSelectedListener {

    private lateinit var tpQuestionsAdapter: SDOHQuestionAdapter
    private lateinit var sdohQuestionIndicatorsAdapter: SDOHQuestionIndicatorAdapter

    private lateinit var colorSelector: ColorGradientSelector
    /**
     * Set in onLayoutCompleted to four header heights and added to scrollY, so a question counts
     * as current once its top is within that distance below the scroll position.
     */
    private var scrollThreshold: Int = 0
    private var currentSDOHQuestionIndicatorIndex = 0
    /**
     * Item tops in adapter order, so index n here matches indicator n and question n.
     */
    private lateinit var questionViewsTopPositions: ArrayList<Int>

    override fun contextChangeAdded(questionID: String, contextChanged: String) {
        //no op
    }

    override fun scrollToView(v: View){
        //no op
    }

    companion object {
        @JvmStatic fun newInstance(): SDOHFragment {
            return SDOHFragment()
        }

        private const val SCROLL_THRESHOLD = 50
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sdoh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Data arrives through observers, so the spinner is hidden at once rather than waiting for
        // a load.
        requireView().findViewById<ProgressBar>(R.id.sdohLoading).visibility = View.GONE

        // Both adapters start empty and are filled by the observers below.
        tpQuestionsAdapter = SDOHQuestionAdapter(ArrayList(), ArrayList(), null, this)
        sdohQuestionIndicatorsAdapter = SDOHQuestionIndicatorAdapter(ArrayList(), this)

        requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).adapter = tpQuestionsAdapter
        requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).layoutManager = LCVFormLinearLayoutManager(requireContext(), this)

        val sdohQuestionIndicatorsLayoutManager = FlexboxLayoutManager(requireContext(), FlexDirection.ROW)
        sdohQuestionIndicatorsLayoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
        requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionIndicators).layoutManager = sdohQuestionIndicatorsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionIndicators).adapter = sdohQuestionIndicatorsAdapter

        // With COMPLEX_UNIT_PX the value comes back unchanged, so px is the dimension resource in
        // pixels truncated to an Int.
        val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.lcvf_bottom_margin),
                resources.displayMetrics
        ).toInt()
        val decoration = MarginSeparationDecorator(0, px, "VERTICAL")
        requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).addItemDecoration(decoration)

        viewModel.sdohQuestions.observe(viewLifecycleOwner, { list ->
            tpQuestionsAdapter.questions = list
            tpQuestionsAdapter.notifyDataSetChanged()
        })

        viewModel.sdohQuestionIndicatorList.observe(viewLifecycleOwner, { list ->
            sdohQuestionIndicatorsAdapter.indicators = list
            sdohQuestionIndicatorsAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionIndicators).adapter = sdohQuestionIndicatorsAdapter
        })

        // On each scroll, every indicator gets a new state, only the changed ones are redrawn, and
        // the nav buttons are shown or hidden near the bottom.
        requireView().findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).setOnScrollChangeListener { v: ViewGroup, _, scrollY, _, _ ->
            val scrollThresholdValue = scrollY + scrollThreshold
            // Snapshot of the states before this pass, compared below with the newly computed
            // ones.
            val list = viewModel.sdohQuestionIndicatorList.value!!.map { it.state }.toTypedArray()

            val topPositions = ArrayList<String>()
            // Example: tops [0, 400, 900], threshold 200, scrollY 300 give 500. Index 1 has 400 <=
            // 500 and next top 900 > 500, so it is ACTIVE. Index 0 ends at 400, which is not above
            // 500, and index 2 starts at 900, above 500, so both get COMPLETE or DEFAULT by
            // hasValue.
            questionViewsTopPositions.forEachIndexed { index, i ->
                val nextIndexEndValue = if(index < (questionViewsTopPositions.size - 1)){
                    questionViewsTopPositions[index + 1]
                }else{
                    // The last question has no following top, so ten times its own top stands in
                    // as its upper bound.
                    questionViewsTopPositions.last() * 10
                }

                if ((i <= scrollThresholdValue) and (nextIndexEndValue > scrollThresholdValue)) {
                    //current question -> active tab; Next and Previous continue from it
                    topPositions.add("ACTIVE")
                    currentSDOHQuestionIndicatorIndex = index
                }else{
                    topPositions.add(if(viewModel.sdohQuestionIndicatorList.value!![index].hasValue()) "COMPLETE" else "DEFAULT")
                }
            }

            // Each entry is packed as index|old|new, and entries whose old and new states match
            // are dropped, so only changed icons get notifyItemChanged.
            val questionZipped = list.mapIndexed { index, value ->
                "$index|$value|${topPositions[index]}"
            }.filter {
                val split = it.split("|")
                split[1] != split[2]
            }

            questionZipped.forEach {
                val split = it.split("|")
                val index = split[0]
                val newState = split[2]
                viewModel.sdohQuestionIndicatorList.value!![index.toInt()].state = newState
                sdohQuestionIndicatorsAdapter.notifyItemChanged(index.toInt())
            }

            // Measures how far the last child's bottom lies below the visible bottom edge. Under
            // 200 px the nav buttons are hidden.
            val bottomView: View = v.getChildAt(v.childCount - 1)
            val diff: Int = bottomView.bottom - (v.height + v.scrollY)
            val visibility = if(diff < 200){
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

            requireView().findViewById<IconTextView>(R.id.nextSDOHQuestionBtn).visibility = visibility
            requireView().findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).visibility = visibility
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.intakeSubmitButton).setOnClickListener {
            viewModel.nextStep()
        }

        requireView().findViewById<IconTextView>(R.id.nextSDOHQuestionBtn).setOnClickListener {
            // Moving forward means a previous question exists, so the Previous button gets the
            // solid style.
            requireView().findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).background = resources.getDrawable(R.drawable.square_nav_button_solid_purple)
            // On the last question there is no further top, so Next scrolls to the submit button
            // instead.
            if(currentSDOHQuestionIndicatorIndex == questionViewsTopPositions.size - 1){
                requireView().findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(
                        0,
                        requireView().findViewById<TextViewWithTypeface>(R.id.intakeSubmitButton).top
                )
            }else{
                currentSDOHQuestionIndicatorIndex = if(currentSDOHQuestionIndicatorIndex < (questionViewsTopPositions.size - 1)) currentSDOHQuestionIndicatorIndex + 1 else currentSDOHQuestionIndicatorIndex
                val nextTop = questionViewsTopPositions[currentSDOHQuestionIndicatorIndex]
                requireView().findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(0, nextTop)
            }
        }

        requireView().findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).setOnClickListener {
            // Stepping back from index 1 lands on the first question, so the Previous button gets
            // the light style.
            if(currentSDOHQuestionIndicatorIndex == 1){
                requireView().findViewById<IconTextView>(R.id.previousSDOHQuestionBtn).background = resources.getDrawable(R.drawable.square_nav_button_light_purple)
            }

            // Clamped at 0, so pressing Previous on the first question just rescrolls to it.
            currentSDOHQuestionIndicatorIndex = if(currentSDOHQuestionIndicatorIndex > 0) currentSDOHQuestionIndicatorIndex - 1 else currentSDOHQuestionIndicatorIndex
            val nextTop = questionViewsTopPositions[currentSDOHQuestionIndicatorIndex]
            requireView().findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(0, nextTop)
        }

        // Restores saved answers. Stored values are one-based while currentSelectedOption is
        // zero-based, so a saved 3 selects option 2. Questions without a saved entry keep their
        // current selection.
        if(!viewModel.sdohAnswers.isNullOrEmpty()){
            viewModel.sdohQuestions.value!!.forEach { q ->
                val a = viewModel.sdohAnswers!![q.id.toString()]
                if(a != null){
                    q.currentSelectedOption = a - 1
                }
            }

            tpQuestionsAdapter.questions = viewModel.sdohQuestions.value!!
            tpQuestionsAdapter.notifyDataSetChanged()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers are removed here.
        viewModel.sdohQuestions.removeObservers(this)
        viewModel.sdohQuestionIndicatorList.removeObservers(this)
        viewModel.sdohQuestionsValid.removeObservers(this)
    }

    /**
     * The option is mapped to a gradient color before storing, so the saved answer carries the
     * color shown for it. Validation runs after every pick.
     */
    override fun onAnswerSelected(
            questionID: String,
            questionPosition: Int,
            option: Int,
            totalOptions: Int
    ) {
        val labelColor = getLabelColor(option, totalOptions)
        viewModel.addSDOHAnswer(questionID, questionPosition, option, labelColor)
        viewModel.validateSDOHQuestions()
    }

    override fun getLabelColor(optionIndex: Int, totalOptions: Int): Int {
        // Delegates to colorSelector, which exists only after onLayoutCompleted has run.
        return colorSelector.getLabelColor(optionIndex, totalOptions)
    }

    /**
     * Called once the question list's layout has finished, so the header height, item tops and
     * list width read here are measured values.
     */
    override fun onLayoutCompleted() {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        scrollThreshold = requireView().findViewById<LinearLayout>(R.id.intakeSDOHHeaderContainer).height * 4
        // Reads top from the view holders' item views, giving positions relative to the
        // RecyclerView.
        questionViewsTopPositions = ArrayList(tpQuestionsAdapter.viewList.map { it.top })

        // 30dp of padding per side. For example, a 1000 px wide list at density 2 gives 60 px of
        // padding and a selector width of 1000 − 120 = 880 px.
        val offsetPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                resources.displayMetrics
        ).toInt()
        val selectorWidth = (requireView().findViewById<RecyclerView>(R.id.intakeSDOHQuestionsRV).measuredWidth) - (offsetPadding * 2)

        colorSelector = ColorGradientSelector(
                requireContext(),
                selectorWidth
        )
    }

    /**
     * Makes the tapped question current, so Next and Previous continue from it.
     */
    override fun onIconSelected(position: Int) {
        requireView().findViewById<StickyScrollView>(R.id.intakeSDOHQuestionsContainer).smoothScrollTo(0, questionViewsTopPositions[position])
        currentSDOHQuestionIndicatorIndex = position
    }


}
