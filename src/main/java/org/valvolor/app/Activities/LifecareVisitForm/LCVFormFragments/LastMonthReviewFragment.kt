/*
 * Shows the previous-month review step of a multi-step form. It has two lists, goal actions and
 * needs, fed by LiveData on a shared view model, and a free-text description that is copied back
 * into that view model. The view model is fetched from the hosting activity in onCreate, so it
 * exists before onViewCreated attaches the observers and listeners. When an item is marked
 * achieved, the adapters call back into this fragment, which routes the call to the view model by
 * item type. A formStep observer scrolls to the matching list container, or skips the step in the
 * current direction when that list is empty.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.LCVFormPreviousMonthItem
import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.LastMonthReviewItem.LastMonthReviewItemAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.LastMonthReviewItem.LastMonthReviewItemViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Acts as the host fragment, as the adapters' achieved-click listener, and as the text watcher for
 * the description field.
 */
class LastMonthReviewFragment : BaseLCVFormFragment(), LastMonthReviewItemViewHolder.GoalActionItemAchievedListener, TextWatcher {
    private lateinit var viewModel: LCVFormViewModel

    /**
     * These empty lists only seed the adapters until the first LiveData value arrives; the
     * observers then replace each adapter's lcvFormItems with the view model's list.
     */
    private var goalActions = ArrayList<GoalAction>()
    private var activeNeeds = ArrayList<Need>()
    private var actionsAdapter: LastMonthReviewItemAdapter = LastMonthReviewItemAdapter(goalActions, this)
    private var activeNeedsAdapter: LastMonthReviewItemAdapter = LastMonthReviewItemAdapter(activeNeeds, this)

    /**
     * Maps form step values to their containers; the formStep observer reads stepsViews[formStep]
     * and dereferences it with !!, so a step with no entry here would throw.
     */
    private var stepsViews: HashMap<Int, View> = HashMap()

    /**
     * Read from the arguments in onCreate and used once in onViewCreated to open or close the
     * keyboard on the description field.
     */
    private var shouldShowTheKeyboard: Boolean = false

    companion object {
        const val SHOW_KEYBOARD: String = "SHOW_KEYBOARD"

        @JvmStatic
        fun newInstance(showKeyboard: Boolean = false): LastMonthReviewFragment {
            val fragment = LastMonthReviewFragment()
            val args = Bundle()
            args.putBoolean(SHOW_KEYBOARD, showKeyboard)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model comes from the hosting activity for its current profile; the casts throw
        // if the host is not LifeCareVisitActivity.
        viewModel = (requireActivity() as LifeCareVisitActivity).getViewModel((requireActivity() as LifeCareVisitActivity).getProfile())
        if (arguments != null) {
            shouldShowTheKeyboard = arguments!!.getBoolean(SHOW_KEYBOARD, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lcv_first_step_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both section titles are formatted with the beacon holder's first name.
        requireView().findViewById<TextView>(R.id.lastMonthGoalsLabelTitle).text = requireContext().getString(R.string.lcv_form_last_month_goals_title, viewModel.beaconHolder.firstName)
        requireView().findViewById<TextView>(R.id.lastMonthNeedsLabelTitle).text = requireContext().getString(R.string.lcv_form_last_month_needs_title, viewModel.beaconHolder.firstName)
        setupFonts()
        setupGoalActionsRecyclerView()
        setupActiveNeedsRecyclerView()
        requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).clearFocus()
        // The watcher is added before setText on purpose, so the restored text also runs
        // afterTextChanged; that sets the bottom padding for the initial content and writes the
        // same value back to the view model. The view model's value must be non-null because of
        // the !!.
        requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).addTextChangedListener(this@LastMonthReviewFragment)
        requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).setText(viewModel.lastMonthDescription.value!!)

        // Vertical navigators are hidden while the field has focus and shown again when it loses
        // focus. Only gaining focus changes the indicator icons.
        requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            viewModel.showVerticalNavigators.value = !hasFocus
            if (hasFocus) {
                requireView().findViewById<ImageView>(R.id.lastMonthDescriptionIndicator).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.lastMonthDescriptionTitleIndicator).visibility = GONE
            }
        }

        // Done shows the navigators again and closes the keyboard. Returning true consumes that
        // action; any other action returns false and gets the default handling.
        requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.showVerticalNavigators.value = true
                    (context as BaseActivity).hideKeyboard(context as BaseActivity)
                    handled = true
                }
                return handled
            }
        })

        Log.d(
            "LAST_MONTH",
            "inside this.lcvFormLastMonthDescription.setOnFocusChangeListener"
        )

        // Runs after the focus listener is attached, so requestFocus inside showKeyboard(true)
        // also hides the vertical navigators through that listener.
        showKeyboard(shouldShowTheKeyboard)


        // Built here because the containers exist only after inflation.
        stepsViews = hashMapOf(
                2 to requireView().findViewById<ConstraintLayout>(R.id.lastGoalsContainer),
                3 to requireView().findViewById<ConstraintLayout>(R.id.lastMonthNeedsContainer)
        )

        // A non-empty list becomes the adapter's data and forces a full refresh. With three
        // actions, the container shows and the adapter draws three rows. An empty list hides the
        // whole container and leaves the adapter's old data in place.
        viewModel.activeActions.observe(
                this,
                object : Observer<ArrayList<GoalAction>> {
                    override fun onChanged(list: ArrayList<GoalAction>?) {
                        Log.d("LCVFORM", "activeActions.size => " + list!!.size)
                        if (list!!.isNotEmpty()) {
                            requireView().findViewById<ConstraintLayout>(R.id.lastGoalsContainer).visibility = VISIBLE
                            actionsAdapter.lcvFormItems = list
                            actionsAdapter.notifyDataSetChanged()
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.lastGoalsContainer).visibility = GONE
                        }
                    }
                }
        )

        viewModel.activeNeeds.observe(
                this,
                object : Observer<ArrayList<Need>> {
                    override fun onChanged(list: ArrayList<Need>?) {
                        Log.d("LCVFORM", "activeNeeds.size => " + list!!.size)
                        if (list!!.isNotEmpty()) {
                            requireView().findViewById<ConstraintLayout>(R.id.lastMonthNeedsContainer).visibility = VISIBLE
                            activeNeedsAdapter.lcvFormItems = list
                            activeNeedsAdapter.notifyDataSetChanged()
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.lastMonthNeedsContainer).visibility = GONE
                        }
                    }
                }
        )

        // For the goals or needs step, a non-empty list scrolls its container to 20 px below the
        // top. A container whose top is 480 gives scrollToTheTop(1, 460). An empty list has
        // nothing to show, so the step moves on right away: nextStep when scrollDirection is true,
        // previousStep otherwise. Other step values are ignored here.
        viewModel.formStep.observe(
                this,
                Observer<Int?>
                { formStep ->
                    if (formStep == LCVFormViewModel.PREVIOUS_GOALS_STEP) {
                        if (viewModel.activeActions.value!!.isNotEmpty()) {
                            // Scroll so the step's container sits near the top
                            var view = stepsViews[formStep]
                            val topInParent = view!!.getTop()
                            scrollToTheTop(1, topInParent - 20)
                        } else {
                            if (viewModel.scrollDirection) {
                                viewModel.nextStep()
                            } else {
                                viewModel.previousStep()
                            }
                        }
                    } else if (formStep == LCVFormViewModel.PREVIOUS_NEEDS_STEP) {
                        if (viewModel.activeNeeds.value!!.isNotEmpty()) {
                            // Scroll so the step's container sits near the top
                            var view = stepsViews[formStep]
                            val topInParent = view!!.getTop()
                            scrollToTheTop(1, topInParent - 20)
                        } else {
                            if (viewModel.scrollDirection) {
                                viewModel.nextStep()
                            } else {
                                viewModel.previousStep()
                            }
                        }
                    }
                }
        )
    }

    /**
     * Removes the observers registered with this fragment as owner, so they stop calling
     * requireView() after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.activeActions.removeObservers(this)
        viewModel.activeNeeds.removeObservers(this)
        viewModel.formStep.removeObservers(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement LCVFormFragmentListener, and this is checked when the
        // fragment attaches; a null parent also fails the check and throws.
        if (parentFragment !is LCVFormFragmentListener) {
            throw RuntimeException(parentFragment.toString() + " must implement LCVFormFragmentListener")
        }
        listener = parentFragment as LCVFormFragmentListener?
    }

    /**
     * The formStep observer and the two list observers are also removed in onDestroyView.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        viewModel.activeActions.removeObservers(this)
        viewModel.formStep.removeObservers(this)
        viewModel.activeNeeds.removeObservers(this)
    }

    /**
     * Type 0 is cast to GoalAction and type 1 to Need; the cast relies on getType matching the
     * runtime class. Any other type value is ignored. The adapter position is passed through
     * unchanged.
     */
    override fun onGoalActionItemAchievedClicked(reviewItem: LCVFormPreviousMonthItem, position: Int) {
        when (reviewItem.getType()) {
            0 -> {
                markGoalActionAsAchieved(reviewItem as GoalAction, position)
            }
            1 -> {
                markNeedAsAchieved(reviewItem as Need, position)
            }
        }
    }

    fun markGoalActionAsAchieved(goalAction: GoalAction, position: Int) {
        viewModel.markGoalActionAsAchieved(goalAction, position)
    }

    fun markNeedAsAchieved(activeNeed: Need, position: Int) {
        viewModel.markNeedAsAchieved(activeNeed, position)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * The text is copied to the view model and padding is adjusted on every change,
     * including when the field becomes empty.
     */
    override fun afterTextChanged(s: Editable) {
        // Padding is set before the view model is updated, so the layout follows the text even if
        // an observer reacts to the new value.
        adjustBottomPadding(s)
        viewModel.lastMonthDescription.value = s.toString()
    }

    /**
     * Blank text, including whitespace only, gets a bottom padding of 86 dp converted to pixels;
     * at density 2.0 that is 172 px. Any other text gets 30 raw pixels, not dp. Left, top and
     * right padding are kept as they are.
     */
    private fun adjustBottomPadding(text: Editable) {
        val bottomPaddingInPx: Int
        if (text.isBlank()) {
            bottomPaddingInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                86f,
                resources.displayMetrics
            ).toInt()
        } else {
            bottomPaddingInPx = 30
        }
        requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).setPadding(
                requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).paddingLeft,
                requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).paddingTop,
                requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).paddingRight,
                bottomPaddingInPx
        )
    }

    /**
     * With true, the field indicator shows, the title indicator hides, the field takes focus and
     * the soft keyboard is requested with SHOW_IMPLICIT. With false, both indicators flip back and
     * BaseActivity hides the keyboard; this needs the context to be a BaseActivity.
     */
    fun showKeyboard(show: Boolean = false) {
        Log.d("LAST_MONTH", "showkeyboard => " + show)
        if (show) {
            requireView().findViewById<ImageView>(R.id.lastMonthDescriptionIndicator).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.lastMonthDescriptionTitleIndicator).visibility = GONE
            requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription).requestFocus()
            val imm = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm!!.showSoftInput(
                requireView().findViewById<AppCompatEditText>(R.id.lcvFormLastMonthDescription),
                InputMethodManager.SHOW_IMPLICIT
            )

        } else {
            requireView().findViewById<ImageView>(R.id.lastMonthDescriptionIndicator).visibility = GONE
            requireView().findViewById<ImageView>(R.id.lastMonthDescriptionTitleIndicator).visibility = VISIBLE
            (context as BaseActivity).hideKeyboard(context as BaseActivity)
        }
    }

    /**
     * Groups views by font weight and applies one font file per group through Fonts.apply.
     */
    private fun setupFonts() {
        val manrope_extrabold = arrayOf<View>(
                requireView().findViewById(R.id.lastMonthGoalsLabel),
                requireView().findViewById(R.id.lastMonthNeedsLabel),
                requireView().findViewById(R.id.lastMonthGoalsLabelTitle),
                requireView().findViewById(R.id.lastMonthNeedsLabelTitle),
                requireView().findViewById(R.id.lcvFormLastMonthDescriptionTitle)
        )
        val manrope_semibold = arrayOf<View>(
                requireView().findViewById(R.id.lastMonthGoalsLabelSubtitle),
                requireView().findViewById(R.id.lastMonthNeedsLabelSubtitle)
        )
        val manrope_medium = arrayOf<View>(
                requireView().findViewById(R.id.lcvFormLastMonthDescription)
        )
        Fonts.apply(context, manrope_medium, "manrope-medium.otf")
        Fonts.apply(context, manrope_extrabold, "manrope-extrabold.otf")
        Fonts.apply(context, manrope_semibold, "manrope-semibold.otf")
    }

    /**
     * Vertical list using the fragment-owned actions adapter and a custom divider drawable;
     * getDrawable is dereferenced with !!, so a missing drawable throws here.
     */
    private fun setupGoalActionsRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.lastMothActionsRecyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.lastMothActionsRecyclerView).adapter = actionsAdapter

        val dividerItemDecoration = DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.lastMothActionsRecyclerView).context, linearLayoutManager.orientation)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.lcvform_divider)!!)
        requireView().findViewById<RecyclerView>(R.id.lastMothActionsRecyclerView).addItemDecoration(dividerItemDecoration)
    }

    /**
     * Same setup as the goal actions list, but bound to the needs adapter and the needs
     * RecyclerView.
     */
    private fun setupActiveNeedsRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.lastMothNeedsRecyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.lastMothNeedsRecyclerView).adapter = activeNeedsAdapter

        val dividerItemDecoration = DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.lastMothActionsRecyclerView).context, linearLayoutManager.orientation)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.lcvform_divider)!!)
        requireView().findViewById<RecyclerView>(R.id.lastMothNeedsRecyclerView).addItemDecoration(dividerItemDecoration)
    }
}
