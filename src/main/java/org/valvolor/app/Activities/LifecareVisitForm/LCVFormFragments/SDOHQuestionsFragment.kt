package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.LifecareVisitForm.Components.LCVFormLinearLayoutManager
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicator
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicatorAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList.SDOHQuestionIndicatorViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList.SDOHQuestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList.SDOHQuestionViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.UIUtils.ColorGradientSelector

class SDOHQuestionsFragment : BaseLCVFormFragment(),
    SDOHQuestionViewHolder.TouchpointAnswerViewHolderListener,
    LCVFormLinearLayoutManager.LayoutCompletedListener,
    SDOHQuestionIndicatorViewHolder.IconSelectedListener {

    private lateinit var colorSelector: ColorGradientSelector
    private var parentOffset: Int = 0

    private lateinit var tpQuestionsAdapter: SDOHQuestionAdapter
    private lateinit var viewModel: LCVFormViewModel
    private lateinit var questionViewsTopPositions: ArrayList<Int>
    /**
     * Starts empty and is filled by the indicator list observer.
     */
    private var indicatorsAdapter = SDOHQuestionIndicatorAdapter(arrayListOf(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as LifeCareVisitActivity).run {
            viewModel = getViewModel(getProfile())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_checking_questions, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //Setting Question Indicator RecyclerView
        requireView().findViewById<RecyclerView>(R.id.sdohQuestionIndicators).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.sdohQuestionIndicators).run {
            adapter = indicatorsAdapter
        }

        // This stays empty until the first layout pass, so the scroll observer does nothing before
        // then.
        questionViewsTopPositions = ArrayList()
        //Moves Indicators RV if the user scrolls or when form first loads
        viewModel.scrollVerticalPosition.observe(viewLifecycleOwner, Observer { verticalPosition ->
            val scrollPosition =
                verticalPosition + (requireView().findViewById<RelativeLayout>(R.id.sdohQuestionIndicatorsContainer).height * 2)

            // States are only recomputed once there is one saved top position per indicator,
            // because the loop below indexes the indicator list by position index.
            val allPositionLoaded = questionViewsTopPositions.size == viewModel.sdohQuestionIndicatorList.value!!.size

            if (
                (questionViewsTopPositions.size > 0 && scrollPosition >= questionViewsTopPositions[0]) &&
                allPositionLoaded) {
                val nestedLoop = viewModel.sdohQuestionIndicatorList.value!!

                //GENERATE MAP
                val originalMap = nestedLoop.map { q -> q.state }
                val updatedMap = questionViewsTopPositions.mapIndexed { index, position ->

                    val nextPosition =
                        if(index < questionViewsTopPositions.size -1) questionViewsTopPositions[index+1]
                        else questionViewsTopPositions.last() * 10
                    // ACTIVE takes precedence over COMPLETE, so an answered question still shows
                    // as active while it is in view.
                    if(position <= scrollPosition && nextPosition > scrollPosition) "ACTIVE"
                    else if (nestedLoop[index].hasValue()) "COMPLETE"
                    else "DEFAULT"

                }
                val statusList = arrayListOf<String>()

                // Each entry packs index, old state and new state as "index|old|new". This relies
                // on no state string containing "|".
                originalMap.forEachIndexed { index, status ->
                    statusList.add("$index|$status|${updatedMap[index]}")
                }

                // Only indicators whose state actually changed are written back and redrawn.
                statusList.filter {
                    val (index, previousStatus, currentStatus) = it.split("|")
                    previousStatus != currentStatus
                }.forEach {
                    val (index, _, updatedStatus) = it.split("|")
                    nestedLoop[index.toInt()].state = updatedStatus
                    indicatorsAdapter.notifyItemChanged(index.toInt())
                }

                val currentQuestionIndex = viewModel.sdohQuestionIndicatorList.value?.indexOfFirst { it.state == "ACTIVE" }
                requireView().findViewById<RecyclerView>(R.id.sdohQuestionIndicators).layoutManager!!.scrollToPosition(
                    currentQuestionIndex!!
                )

               // The index is published only while touching is set. The indicator observer below
               // skips its scroll-to-question branch in that case.
               if (viewModel.touching) {viewModel.sdohQuestionIndicator.value = currentQuestionIndex}
            }

        })

        viewModel.sdohQuestionIndicatorList.observe(
            viewLifecycleOwner,
            Observer {
                indicatorsAdapter.indicators = it
                indicatorsAdapter.notifyDataSetChanged()
            }
        )

        //Observes for indicator clicks changes or incomplete questions
        //scrolls to question if touch is successful
        viewModel.sdohQuestionIndicator.observe(viewLifecycleOwner, Observer { position ->
            if (viewModel.loadingDataCompleted.value!!) when {
                // An index within the saved positions scrolls to that question's top, measured
                // relative to the question list. A negative index goes to the previous step, and
                // any other index goes to the next step. While touching is set, nothing happens.
                viewModel.touching -> Unit
                !viewModel.touching && questionViewsTopPositions.isNotEmpty() && position >= 0 && position < questionViewsTopPositions.size -> {
                        listener!!.moveNext(
                            7,
                            questionViewsTopPositions[position] - parentOffset
                        )
                    }
                position < 0 -> viewModel.previousStep()
                else -> viewModel.nextStep()
            }
        })

        //Setting up questions list
        val marginBottom = requireContext().resources.getDimension(R.dimen.lcvf_bottom_margin).toInt()
        // Empty placeholders; the real questions are supplied once loading completes.
        val tpQuestionList: List<TouchpointQuestion> = ArrayList()
        val tpAnswersList: List<TouchpointAnswer> = ArrayList()


        tpQuestionsAdapter = SDOHQuestionAdapter(
            tpQuestionList,
            tpAnswersList,
            null,
            this,
            marginBottom
        )
        requireView().findViewById<RecyclerView>(R.id.questionListRV).run {
            layoutManager = LCVFormLinearLayoutManager(requireContext(), this@SDOHQuestionsFragment)
        }
        requireView().findViewById<RecyclerView>(R.id.questionListRV).run {
            adapter = tpQuestionsAdapter
        }


        // The questions, previous answers and last visit must already be set before this flag
        // becomes true; otherwise the non-null assertions throw.
        viewModel.loadingDataCompleted.observe(viewLifecycleOwner, Observer {
            if (it){
                val tpQ: List<TouchpointQuestion> = viewModel.touchpointFormQuestions.value!!
                val tpA: List<TouchpointAnswer> = viewModel.previousAnswers.value!!
                val lastLCV: Touchpoint = viewModel.lastLCV.value!!

                tpQuestionsAdapter.run {
                    questions = tpQ
                    previousAnswers = tpA
                    this.lastLCV = lastLCV
                    notifyDataSetChangedWithReset()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement LCVFormFragmentListener, or attaching fails.
        if (parentFragment is LCVFormFragmentListener)
            listener = parentFragment as LCVFormFragmentListener?
        else
            throw RuntimeException(parentFragment.toString() + " must implement LCVFormFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        viewModel.loadingDataCompleted.removeObservers(this)
        viewModel.scrollVerticalPosition.removeObservers(this)
        viewModel.sdohQuestionIndicatorList.removeObservers(this)
    }

    /**
     * Adds an answer to the view model's list of answers
     *
     * @param questionPosition  The position of the question being answered
     * @param questionID    The id of the question being answered
     */
    override fun onAnswerSelected(
        questionID: String,
        questionPosition: Int,
        option: Int,
        totalOptions: Int
    ) {
        // colorSelector is only set in onLayoutCompleted, so an answer arriving before the first
        // layout throws UninitializedPropertyAccessException.
        val answerColor = getLabelColor(option, totalOptions)
        viewModel.addSDOHAnswer(
            questionID,
            questionPosition,
            option,
            answerColor
        )
        indicatorsAdapter.notifyItemChanged(questionPosition)
    }

    override fun contextChangeAdded(questionID: String, contextChanged: String) {
        viewModel.answersContextChange[questionID] = contextChanged
    }

    // Intentionally does nothing for this form section
    override fun scrollToView(v: View) {
    }

    interface CheckingQuestionsFragmentListener

    /**
     * Get the color for the given button and total buttons with the data calculated
     * in onLayoutCompleted()
     * @param optionIndex The position of the button
     * @param totalOptions The total number of buttons
     * @return The color of the button
     */
    override fun getLabelColor(optionIndex: Int, totalOptions: Int): Int {
        return colorSelector.getLabelColor(optionIndex, totalOptions)
    }

    /**
     * Is called once the recyclerview has laid out all of its children so that it knows which views
     * are at which positions. This allows us to save their top positions so that we know where
     * to scroll to when the user clicks one of the section buttons
     */
    override fun onLayoutCompleted() {
        //Save the current question's offset
        val adapter = requireView().findViewById<RecyclerView>(R.id.questionListRV).adapter as SDOHQuestionAdapter
        // This value is subtracted from row tops when scrolling to a question.
        parentOffset = (requireView().findViewById<RecyclerView>(R.id.questionListRV)).top
        //Save the position of all rows
        questionViewsTopPositions =
            ArrayList(adapter.viewList.map { it.top })

        //Calculate the data for the color gradients
        val majorButtonMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 30f, requireContext().resources.displayMetrics
        ).toInt()
        // The gradient spans the list width minus 30 dp on each side. For example, a 1080 px list
        // at density 3 loses 90 px per side, leaving 900 px.
        val totalGradientWidth =
            (requireView().findViewById<RecyclerView>(R.id.questionListRV)).measuredWidth - majorButtonMargin * 2

        colorSelector = ColorGradientSelector(requireContext(), totalGradientWidth)
    }

    override fun onIconSelected(position: Int) {
        // The indicator observer performs the resulting scroll or step change.
        viewModel.sdohQuestionIndicator.value = position
    }

    companion object {
        @JvmStatic
        fun newInstance(): SDOHQuestionsFragment {
            return SDOHQuestionsFragment()
        }
    }
}
