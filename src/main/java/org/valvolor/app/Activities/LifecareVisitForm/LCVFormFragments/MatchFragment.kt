/*
 * Shows the form's goal-matching step and decides from view-model data whether the step is visible
 * at all. onCreate fetches the view model from the host activity. The view callbacks then observe
 * formStep, which skips this step when nothing is matchable, and goalActionsToMatch, which fills
 * the list and switches the UI from the yes/skip buttons to the match selection. Tapping an item
 * opens a bottom-sheet amount dialog. The item's amount is written back through
 * viewModel.setGoalMatch, and unmatching or cancelling writes 0. The host must be a
 * LifeCareVisitActivity and the parent fragment must implement LCVFormFragmentListener.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_lcv_match.*

import org.valvolor.app.Activities.LifecareVisitForm.Components.MatchAmountBottomSheetDialog
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalMatchList.GoalMatchListAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalMatchList.GoalMatchListViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class MatchFragment : Fragment(), GoalMatchListViewHolder.GoalMatchViewHolderListener, MatchAmountBottomSheetDialog.MatchAmountDialogListener {
    companion object{
        /**
         * Tag under which the amount dialog is added to the fragment manager.
         */
        const val MATCH_AMOUNT_DIALOG_TAG = "MATCH_AMOUNT_DIALOG_TAG"
        @JvmStatic
        fun newInstance() = MatchFragment()
    }

    /**
     * Assigned in onCreate; every view callback below reads it, so it must run before them.
     */
    private lateinit var viewModel: LCVFormViewModel
    /**
     * Non-null only between onAttach and onDetach.
     */
    private var listener: LCVFormFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as LifeCareVisitActivity).let{
            viewModel = it.getViewModel(it.getProfile())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lcv_match, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFonts()
        // Kept in a local so the divider below uses the same orientation as the list.
        val viewManager = LinearLayoutManager(context)
        currentGoalsMatchList.apply {
            layoutManager = viewManager
            // Starts empty; the goalActionsToMatch observer supplies the real list.
            adapter = GoalMatchListAdapter(ArrayList(), this@MatchFragment)
        }
        matchYesBtn.setOnClickListener {
            displayMatchSelection(true)
        }
        matchSkipBtn.setOnClickListener {
            // Skip jumps straight past this step to step 6.
            viewModel.goToStep(6)
        }
        currentGoalsMatchList.addItemDecoration(DividerItemDecoration(context!!, viewManager.orientation).apply{
            setDrawable(ContextCompat.getDrawable(context!!, R.drawable.lcvform_divider)!!)
        })

        viewModel.let {
            // activeActions must already hold a list here, or the !! throws.
            val matchableActions = it.activeActions.value!!.size
            val currentGoals = it.hasFullyDefinedCurrentGoals()
            // The step starts visible if either check passes. For example, 0 actions and no fully
            // defined goals hide it.
            if(matchableActions > 0 || currentGoals){
                this.view!!.visibility = View.VISIBLE
            }else{
                this.view!!.visibility = View.GONE
            }
        }

        // Step 5 is the match step; without matchable actions it is skipped in the scroll direction
        viewModel.formStep.observe(viewLifecycleOwner, Observer{ formStep ->
            if(formStep != null){
                // A null step or any other step leaves visibility as it is.
                if(formStep == LCVFormViewModel.CURRENT_GOALS_MATCH_STEP){
                    if(viewModel.hasMatchableActions()){
                        Log.d("LCVFORM", "Displaying match fragment")
                        this.view!!.visibility = View.VISIBLE
                    }else{
                        Log.d("LCVFORM", "Hidding match fragment")
                        this.view!!.visibility = View.GONE
                        // true continues to step 6, false goes back to step 4, so the form never
                        // stops on a hidden step.
                        if(viewModel.scrollDirection){
                            viewModel.goToStep(6)
                        }else{
                            viewModel.goToStep(4)
                        }
                    }
                }
            }
        })

        // A null or empty list hides the whole fragment view.
        viewModel.goalActionsToMatch.observe(viewLifecycleOwner, Observer{ list ->
            if(!list.isNullOrEmpty()){
                this.view!!.visibility = View.VISIBLE
                (currentGoalsMatchList.adapter as GoalMatchListAdapter).let{adapter ->
                    adapter.goalList = list
                    // Setting the same adapter again and notifying forces every row to rebind with
                    // the new list.
                    currentGoalsMatchList.setAdapter(adapter)
                    currentGoalsMatchList.adapter!!.notifyDataSetChanged()
                    // Two or more items, or a single matchable item, open the selection. A single
                    // unmatchable item leaves the current mode unchanged and only logs.
                    when{
                        list.size > 1 -> {
                            displayMatchSelection(true)
                        }
                        list.size == 1 && list.first().isMatchable() -> {
                            displayMatchSelection(true)
                        }
                        else -> {
                            Log.d("LCVFORM", "MATCH_FRAGMENT viewModel.goalActionsToMatch.observe ignoring")
                        }
                    }
                }
            }else{
                this.view!!.visibility = View.GONE
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must be added as a child of a fragment implementing the listener; otherwise
        // attaching throws.
        if (parentFragment is LCVFormFragmentListener) {
            listener = parentFragment as LCVFormFragmentListener
        } else {
            throw RuntimeException("$parentFragment must implement LCVFormFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Flips the four containers together, so buttons/explanation and match options are never
     * visible at once, then sets the matching texts.
     */
    private fun displayMatchSelection(show: Boolean){
        if(show) {
            buttonsContainer.visibility = View.GONE
            explanationContainer.visibility = View.GONE
            matchOptionsContainer.visibility = View.VISIBLE
            matchersFirstDivider.visibility = View.VISIBLE
            displayTextsForMatches()
        }else{
            buttonsContainer.visibility = View.VISIBLE
            explanationContainer.visibility = View.VISIBLE
            matchOptionsContainer.visibility = View.GONE
            matchersFirstDivider.visibility = View.GONE
            displayTextsForButtons()
        }
    }

    fun displayTextsForMatches(){
        // Reads strings through activity!!, so call only while attached.
        matchTitle.text = activity!!.getString(R.string.lcv_match_title_with_match)
        matchSubtitle.text = activity!!.getString(R.string.lcv_match_subtitle_with_match)
    }

    fun displayTextsForButtons(){
        matchTitle.text = activity!!.getString(R.string.lcv_match_title)
        matchSubtitle.text = activity!!.getString(R.string.lcv_match_subtitle)
    }

    fun setupFonts(){
        Fonts.apply(context, arrayOf(matchSkipBtn, matchYesBtn, matchTitle), "manrope-extrabold.otf")
        Fonts.apply(context, arrayOf(matchSubtitle, matchExplanationText), "manrope-regular.otf")
    }

    /**
     * Called by a list row. position indexes goalActionsToMatch, the same list the adapter was
     * given.
     */
    override fun onGoalItemMatched(position: Int) {
        val goalList = viewModel.goalActionsToMatch.value

        // Falls back to 10 when the action has no match amount yet
        val maxValue = if(!goalList.isNullOrEmpty() && goalList[position].matchAmount > 0) {
                goalList[position].matchAmount
            } else {
                10.0f
            }

        MatchAmountBottomSheetDialog.newInstance(
            viewModel.beaconHolder,
            position,
            maxValue
        ).apply {
            // Results reach this fragment because the listener is set on the dialog instance
            // before it is shown.
            listener = this@MatchFragment
            show(this@MatchFragment.fragmentManager!!, MATCH_AMOUNT_DIALOG_TAG)
        }
    }

    override fun onGoalItemUnMatched(position: Int) {
        // Unmatching stores 0, the same value a cancelled dialog stores.
        viewModel.setGoalMatch(position, 0.0f)
    }

    override fun onMatchAmountSelected(position: Int, amount: Float) {
        // Stores the chosen amount at the same position the dialog was opened for.
        viewModel.setGoalMatch(position, amount)
        Log.d("MATCH_FRAGMENT", "$amount for action => $position")
    }

    override fun onMatchAmountCanceled(position: Int) {
        // Cancelling clears the match rather than keeping an earlier amount.
        viewModel.setGoalMatch(position, 0f)
    }
}
