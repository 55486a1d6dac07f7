/*
 * Runs the goals step of a visit form with two RecyclerViews: one holds the current goals through
 * GoalListAdapter, the other holds previous goal actions through PreviousGoalActionAdapter. Both
 * lists come from LiveData on an LCVFormViewModel obtained from the hosting LifeCareVisitActivity.
 * Observers registered in onViewCreated push each new list into its adapter, replace the list's
 * item decoration and toggle the add-more container and the previous-goals section. View-holder
 * callbacks change the goals in viewModel.currentGoals in place, notify the adapter at that
 * position and then call generateActionsToSubmit. addNewGoal raises a flag that the
 * layout-complete listener consumes to scroll to the newest goal once it has been laid out.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import org.valvolor.api.Models.BHGoal
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.LinearLayoutManagerWithCallback
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList.GoalListAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList.GoalListDecorator
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList.GoalListViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList.PreviousGoalActionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList.PreviousGoalActionListViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Acts as the listener for both goal view-holder types; onAttach also requires the parent fragment
 * to implement LCVFormFragmentListener.
 */
class GoalsFragment : BaseLCVFormFragment(), GoalListViewHolder.GoalListViewHolderListener,
    PreviousGoalActionListViewHolder.PreviousGoalActionItemListener {

    /**
     * Assigned in onCreate; any access before that throws because the property is lateinit.
     */
    private lateinit var viewModel: LCVFormViewModel
    /**
     * Each decorator is kept so the observers can remove it before adding a replacement; without
     * this, decorations would pile up on every list update.
     */
    private var currentGoalListDecorator: GoalListDecorator? = null
    private var previousGoalListDecorator: GoalListDecorator? = null
    private var currentGoalListDivider: DividerItemDecoration? = null
    /**
     * Only the current-goal list uses the callback layout manager, so only that list triggers the
     * post-layout scroll; the previous-goal list gets a plain LinearLayoutManager.
     */
    private var currentGoalListLayoutManager: LinearLayoutManagerWithCallback? = null
    private var previousGoalListLayoutManager: LinearLayoutManagerWithCallback? = null
    /**
     * Set by addNewGoal and cleared by the layout-complete listener, so one added goal causes one
     * scroll.
     */
    private var srcollGoal: Boolean = false
    /**
     * Key 4 is the same step number that this class passes to scrollToTheTop.
     */
    private var stepsViews: HashMap<Int, View> = HashMap()

    private val currentGoalsLayoutCompleteListener: LinearLayoutManagerWithCallback.LayoutCompletedListener =
        object : LinearLayoutManagerWithCallback.LayoutCompletedListener {
            // Called after each layout pass of the current-goal list. When a goal was just added,
            // it scrolls to the top of the last view in the adapter's viewList, then re-evaluates
            // the add-more button.
            override fun onListLayoutCompleted() {
                Log.d("RCV_LAYOUT_COMPLETED", "scrolling after new goal added")
                val goalListAdapter =
                    (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter as GoalListAdapter
                val list = goalListAdapter.viewList
                val goalList = goalListAdapter.goalList
                // The size check short-circuits before reduce, which throws on an empty list.
                val goalsAreDefined =
                    goalList.size > 0 && goalList.map { goal -> goal.isDefined || goal.isFullyDefined }
                        .reduce(Boolean::and)
                if (srcollGoal) {
                    // Requires viewList to hold at least one view; on an empty list lastIndex is
                    // -1 and the lookup throws.
                    scrollStatementToTop(list[list.lastIndex].top)
                    srcollGoal = false
                }
                showAddMoreButton()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the host activity is not a LifeCareVisitActivity.
        val activity = (activity as LifeCareVisitActivity)
        viewModel = activity.getViewModel(activity.getProfile())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is handed to the layout manager here. Both adapters start with empty lists
        // and are filled by the observers registered below.
        currentGoalListLayoutManager = LinearLayoutManagerWithCallback(
            requireContext(),
            currentGoalsLayoutCompleteListener
        )
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).layoutManager =
            currentGoalListLayoutManager
        (requireView().findViewById(R.id.previousGoalList) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext())

        // The text button and the icon both route to addNewGoal.
        requireView().findViewById<TextView>(R.id.addAnotherBtn).setOnClickListener {
            addNewGoal()
        }

        requireView().findViewById<IconTextView>(R.id.addIconTextView).setOnClickListener {
            addNewGoal()
        }

        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter =
            GoalListAdapter(
                ArrayList(),
                this
            )
        (requireView().findViewById(R.id.previousGoalList) as RecyclerView).adapter =
            PreviousGoalActionAdapter(ArrayList(), this)
        setFonts()

        val itemAnimator = requireView().findViewById<RecyclerView>(R.id.currentGoalList)
            .itemAnimator as SimpleItemAnimator
        // With change animations off, notifyItemChanged rebinds the edited goal in place instead
        // of cross-fading old and new views.
        itemAnimator.supportsChangeAnimations = false

        stepsViews = hashMapOf(
            4 to requireView().findViewById(R.id.setGoalTitle)
        )

        // The title's bottom margin is 16dp when there are no previous actions and 0dp otherwise.
        // The "from last month" label and the previous-goal list are shown only when the list is
        // non-empty.
        viewModel.activeActions.observe(this, Observer {
            val previousGoals =
                (requireView().findViewById(R.id.previousGoalList) as RecyclerView)
            val adapter = previousGoals.adapter!! as PreviousGoalActionAdapter

            var goalVisibility = View.GONE
            if (it.size < 1) {
                (requireView().findViewById(R.id.setGoalTitle) as TextView)
                    .layoutParams.let { layoutParams ->
                        layoutParams as LinearLayout.LayoutParams
                        layoutParams.bottomMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 16f,
                            requireContext().resources.displayMetrics
                        ).toInt()
                        (requireView().findViewById(R.id.setGoalTitle) as TextView)
                            .layoutParams = layoutParams
                    }
            } else {
                (requireView().findViewById(R.id.setGoalTitle) as TextView)
                    .layoutParams.let { layoutParams ->
                        layoutParams as LinearLayout.LayoutParams
                        layoutParams.bottomMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 0f,
                            requireContext().resources.displayMetrics
                        ).toInt()
                        (requireView().findViewById(R.id.setGoalTitle) as TextView)
                            .layoutParams = layoutParams
                    }

                goalVisibility = View.VISIBLE
            }

            (requireView().findViewById(R.id.fromLastMonthLabel) as TextView).visibility =
                goalVisibility
            previousGoals.visibility = goalVisibility

            // The old decorator must be removed first, because the new one is built for the new
            // item count.
            if (previousGoalListDecorator != null)
                previousGoals.removeItemDecoration(previousGoalListDecorator!!)

            // A 35dp gap converted to pixels; at density 2.0 this is 70.
            val scrollGap =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 35f,
                    resources.displayMetrics
                )
                    .toInt()
            previousGoalListDecorator =
                GoalListDecorator(scrollGap, it.size)
            previousGoals.addItemDecoration(previousGoalListDecorator!!)
            adapter.goalActionList = it
            adapter.notifyDataSetChanged()

            // Once loading has finished and both lists are empty, a blank goal is added so the
            // step is not empty. The !! operators throw if either LiveData has no value yet.
            if (viewModel.loadingDataCompleted.value!! && it.isEmpty() && viewModel.currentGoals.value!!.isEmpty())
                addNewGoal()
        })

        // Keeps the current-goal adapter in step with the view model. An empty list hides the
        // RecyclerView and shows the add-more container; otherwise visibility is left to
        // showAddMoreButton.
        viewModel.currentGoals.observe(this, Observer {
            val adapter =
                (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter as GoalListAdapter
            if (adapter == null)
                return@Observer
            adapter.goalList = it
            if (it.size < 1) {
                Log.d("ADD_MORE", "HIDING CONTAINER DUE TO LIST CHANGE")
                (requireView().findViewById(R.id.currentGoalList) as RecyclerView).visibility =
                    View.GONE
                (requireView().findViewById(R.id.addMoreContainer) as ConstraintLayout).visibility =
                    View.VISIBLE
            } else {
                (requireView().findViewById(R.id.currentGoalList) as RecyclerView).visibility =
                    View.VISIBLE
                showAddMoreButton()
            }

            val currentGoalRecycler = requireView().findViewById<RecyclerView>(R.id.currentGoalList)
            if (currentGoalListDecorator != null) {
                currentGoalRecycler.removeItemDecoration(currentGoalListDecorator!!)
            }

            // A 25dp gap for current goals, compared with 35dp for previous actions.
            val scrollGap = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25f,
                resources.displayMetrics
            ).toInt()
            currentGoalListDecorator = GoalListDecorator(scrollGap, it.size)
            currentGoalRecycler.addItemDecoration(currentGoalListDecorator!!)

            adapter.notifyDataSetChanged()
        })

        // When loading completes, the current list is rebound so holders reflect the loaded data.
        viewModel.loadingDataCompleted.observe(this, Observer {
            if (it) {
                (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyDataSetChanged()
            }
        })

    }

    /**
     * Removes the observers registered with this fragment as owner, so a recreated view does not
     * receive duplicate callbacks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.currentGoals.removeObservers(this)
        viewModel.activeActions.removeObservers(this)
        viewModel.loadingDataCompleted.removeObservers(this)
    }

    /**
     * Fails fast at attach time if the parent fragment cannot receive form callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment !is LCVFormFragmentListener) {
            throw RuntimeException(parentFragment.toString() + " must implement LCVFormFragmentListener")
        }
        listener = parentFragment as LCVFormFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        // The listener is dropped on detach so it does not outlive the parent relationship.
        listener = null
        viewModel.activeActions.removeObservers(this)
        viewModel.currentGoals.removeObservers(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GoalsFragment {
            return GoalsFragment().apply {
                // The arguments bundle is empty; no state is passed in.
                arguments = Bundle().apply { }
            }
        }
    }

    /**
     * Clears goalEditing first, so the first term reduces to hasPreviousActions. Because && binds
     * tighter than ||, the rule is previous actions OR (goals exist AND all are fully defined).
     * Example: no previous actions, and two goals with one undefined, gives false, so the
     * container is GONE.
     */
    private fun updateCurrentGoalApdapter(adapter: GoalListAdapter) {
        viewModel.goalEditing = false
        adapter.goalList = viewModel.currentGoals.value!!
        val listGoals = adapter.goalList
        val listHasItems = viewModel.currentGoals.value!!.size > 0
        val hasPreviousActions = viewModel.activeActions.value!!.size > 0
        var addMoreVis =
            !viewModel.goalEditing && hasPreviousActions || listHasItems && listGoals.map { goal -> goal.isFullyDefined }
                .reduce(
                    Boolean::and
                )

        if (addMoreVis) {
            (requireView().findViewById(R.id.addMoreContainer) as ConstraintLayout).visibility =
                View.VISIBLE
        } else {
            (requireView().findViewById(R.id.addMoreContainer) as ConstraintLayout).visibility =
                View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Writes the new description and custom flag into the goal object in place, scrolls it into
     * view, rebinds only that row, then regenerates the actions to submit.
     */
    override fun onGoalChange(goalDescription: String, position: Int, isCustomGoal: Boolean) {
        Log.d("LCV_FORM", "Goal $position changed to $goalDescription")
        viewModel.currentGoals.value!![position].setDescription(goalDescription)
        viewModel.currentGoals.value!![position].setCustomGoal(isCustomGoal)
        scrollViewToTop(position)
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyItemChanged(
            position
        )
        viewModel.generateActionsToSubmit()
    }

    /**
     * Adds the action and clears the goal's shouldChangeAction flag. It then ends editing, hides
     * the keyboard and rebinds the row.
     */
    override fun onGoalActionAdded(goalActionDescription: String, position: Int) {
        viewModel.addGoalAction(goalActionDescription, position)
        viewModel.currentGoals.value!![position].setShouldChangeAction(false)
        viewModel.goalEditing = false
        (activity as BaseActivity).hideKeyboard(activity as Activity)
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyItemChanged(
            position
        )
        viewModel.generateActionsToSubmit()
    }

    /**
     * Removes the goal and notifies the removal. A blank goal is then added if the caller asked
     * for one, or if no goals and no previous actions remain. Example: deleting the only goal with
     * no previous actions adds a fresh one.
     */
    override fun onGoalDeleted(position: Int, addNewGoal: Boolean) {
        viewModel.currentGoals.value!!.removeAt(position)

        var shouldAddNewGoal = addNewGoal

        scrollToTheTop(4)
        viewModel.goalEditing = false
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyItemRemoved(
            position
        )

        // True only when there are neither previous actions nor remaining current goals.
        var shouldAdd = viewModel.activeActions.value!!.isEmpty()
        if (viewModel.currentGoals.value!!.isNotEmpty()) {
            shouldAdd = false
        }

        if (shouldAddNewGoal) {
            addNewGoal()
        } else if (shouldAdd) {
            addNewGoal()
        } else {
            Log.d("LCVFORM", "NOT SHOWIN ANYTHING")
        }

        viewModel.generateActionsToSubmit()
    }

    /**
     * Empties the goal's actions but keeps its description, then ends editing.
     */
    override fun onGoalActionsCleared(position: Int) {
        viewModel.currentGoals.value!![position].clearActions()
        viewModel.goalEditing = false
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyItemChanged(
            position
        )
        viewModel.generateActionsToSubmit()
    }

    /**
     * Resets both the description and the custom flag, so the goal returns to a non-custom,
     * undescribed state.
     */
    override fun onGoalDescriptionCleared(position: Int) {
        viewModel.currentGoals.value!![position].clearDescription()
        viewModel.currentGoals.value!![position].setCustomGoal(false)
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyItemChanged(
            position
        )
        viewModel.goalEditing = false
        viewModel.generateActionsToSubmit()
    }

    /**
     * Like onGoalChange, but also sets shouldChangeAction to true, the flag that onGoalActionAdded
     * clears.
     */
    override fun onFullDefinedGoalDescriptionChanged(
        goalDescription: String,
        position: Int,
        isCustomGoal: Boolean
    ) {
        viewModel.currentGoals.value!![position].setDescription(goalDescription)
        viewModel.currentGoals.value!![position].setCustomGoal(isCustomGoal)
        viewModel.currentGoals.value!![position].setShouldChangeAction(true)
        (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!!.notifyItemChanged(
            position
        )
        viewModel.generateActionsToSubmit()
    }

    /**
     * Looks up the row view by adapter position in viewList, so the position must index a view
     * already held there.
     */
    override fun scrollViewToTop(position: Int) {
        val statementsAdapter =
            (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!! as GoalListAdapter
        val statementView = statementsAdapter.viewList[position]
        scrollStatementToTop(statementView.top)
    }

    /**
     * The item's top is relative to the RecyclerView, so the list's own top is added and 20 pixels
     * are subtracted. Example: list top 300 and item top 150 give 430.
     */
    private fun scrollStatementToTop(itemViewTop: Int) {
        val recyclerViewTop = (requireView().findViewById(R.id.currentGoalList) as RecyclerView).top
        Log.d(
            "LCVFORM",
            "recyclerViewTop => $recyclerViewTop itemViewTop => $itemViewTop"
        )
        scrollToTheTop(4, (itemViewTop + recyclerViewTop) - 20)
    }

    override fun showVerticalNavigators(show: Boolean) {
        viewModel.showVerticalNavigators.value = show
    }

    override fun enableEditing(enable: Boolean) {
        viewModel.goalEditing = enable
    }

    /**
     * Uses the friendly names of the touchpoint form questions when they exist, otherwise the
     * static GOAL_SUGGESTIONS.
     */
    override fun getGoalSuggestions(): ArrayList<String> {
        return if (viewModel.touchpointFormQuestions.value.isNullOrEmpty()) LCVFormViewModel.GOAL_SUGGESTIONS else ArrayList(viewModel.touchpointFormQuestions.value!!.map { goalQuestion -> goalQuestion.friendlyName })
    }

    override fun onGoalActionRemoveClicked(position: Int) {
        viewModel.removePreviousGoalAction(position)
    }

    /**
     * Applies the extra-bold face to the title and add button, and the semi-bold face to the
     * previous-goals label.
     */
    fun setFonts() {
        Fonts.apply(requireContext(), arrayOf(
            requireView().findViewById(R.id.setGoalTitle),
            requireView().findViewById<TextView>(R.id.addAnotherBtn)
        ), "manrope-extrabold.otf")

        Fonts.apply(
            requireContext(), requireView().findViewById<TextView>(R.id.fromLastMonthLabel),
            "manrope-semibold.otf"
        )
    }

    /**
     * Sets the scroll flag before inserting, so the next layout pass scrolls to the new row. The
     * inserted index is the last index of currentGoals after the add.
     */
    fun addNewGoal() {
        val currentGoalAdapter =
            (requireView().findViewById(R.id.currentGoalList) as RecyclerView).adapter!! as GoalListAdapter
        srcollGoal = true
        viewModel.addNewGoal(BHGoal())
        currentGoalAdapter.notifyItemInserted(viewModel.currentGoals.value!!.size - 1)
    }

    /**
     * Computes (not editing AND all goals fully defined) XOR list empty. An empty list gives false
     * XOR true, so the container shows. A fully defined list while not editing gives true XOR
     * false, so it shows. While editing a non-empty list it is INVISIBLE, which keeps its space,
     * unlike the GONE used elsewhere.
     */
    fun showAddMoreButton() {
        val currentGoalList = viewModel.currentGoals.value!!
        val emptyCurrentSet = currentGoalList.size < 1
        val currentGoalsAllDefined =
            if (currentGoalList.size > 0) currentGoalList.map { goal -> goal.isFullyDefined }
                .reduce(Boolean::and) else false
        Log.d(
            "ADD_MORE",
            "showAddMore = (${!viewModel.goalEditing} && ${currentGoalsAllDefined}) xor $emptyCurrentSet"
        )
        val showAddMore =
            (!viewModel.goalEditing && currentGoalsAllDefined) xor emptyCurrentSet
        Log.d("ADD_MORE", "showAddMore = $showAddMore")
        if (showAddMore) {
            (requireView().findViewById(R.id.addMoreContainer) as ConstraintLayout).visibility =
                View.VISIBLE
        } else {
            (requireView().findViewById(R.id.addMoreContainer) as ConstraintLayout).visibility =
                View.INVISIBLE
        }
    }

}
