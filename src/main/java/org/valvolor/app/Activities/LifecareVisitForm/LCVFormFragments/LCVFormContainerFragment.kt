/*
 * Hosts the multi-step visit form as one vertical scroll view, with each step's child fragment
 * placed in its own container and all five loaded up front. A shared LCVFormViewModel carries the
 * current step: scrolling by touch writes the step, the next/previous buttons compute a target
 * step, scroll to it and then advance the model, and observers turn each step change into progress
 * labels and button visibility. Child fragments call back through the listener methods near the
 * end to scroll to a position within their step and to read offsets and screen space. The model
 * must be fetched in onCreate before onViewCreated wires observers, and observers are removed in
 * onDetach.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.StickyScrollView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class LCVFormContainerFragment : Fragment(),
    org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.LCVFormFragmentListener {

    /**
     * Obtained from the host activity in onCreate; every other method assumes it is already set.
     */
    private lateinit var viewModel: LCVFormViewModel
    /**
     * Cleared after the keyboard has been shown once, so later loading cycles do not reopen it.
     */
    private var shouldShowKeyboard: Boolean = false
    /**
     * Starts empty and is replaced in onViewCreated with one fragment per form step; its key set
     * drives which steps get loaded.
     */
    private var stepFragments = HashMap<Int, Fragment>()
    /**
     * Filled in onViewCreated and used to turn a step into a scroll offset; it also has an entry
     * for SUBMIT_FORM_STEP, which has no fragment.
     */
    private var stepFragmentsContainers = HashMap<Int, LinearLayout>()

    /**
     * Target container view IDs for the child-fragment transactions in loadFragmentStep.
     */
    private val stepFragmentsContainersIDs = hashMapOf(
        LCVFormViewModel.SHARE_NEWS_STEP to org.valvolor.merchant.R.id.lastMonthFragmentContainer,
        LCVFormViewModel.CURRENT_GOALS_STEP to org.valvolor.merchant.R.id.goalsFragmentContainer,
        LCVFormViewModel.CURRENT_NEEDS_STEP to org.valvolor.merchant.R.id.needsFragmentContainer,
        LCVFormViewModel.CHECKIN_FORM_STEP to org.valvolor.merchant.R.id.checkingFragmentContainer,
        LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to org.valvolor.merchant.R.id.matchFragmentContainer
    )
    /**
     * Every step starts unloaded; loadFragmentStep flips the flag so a step's fragment is
     * committed at most once for this instance.
     */
    private val stepFragmentsLoadedFlags = hashMapOf(
        LCVFormViewModel.SHARE_NEWS_STEP to false,
        LCVFormViewModel.CURRENT_GOALS_STEP to false,
        LCVFormViewModel.CURRENT_NEEDS_STEP to false,
        LCVFormViewModel.CHECKIN_FORM_STEP to false,
        LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to false
    )
    /**
     * Each value serves both as the child fragment tag and as the back-stack entry name.
     */
    private val stepFragmentsTags = hashMapOf(
        LCVFormViewModel.SHARE_NEWS_STEP to "SHARE_NEWS_STEP_FRAGMENT",
        LCVFormViewModel.CURRENT_GOALS_STEP to "CURRENT_GOALS_STEP_FRAGMENT",
        LCVFormViewModel.CURRENT_NEEDS_STEP to "CURRENT_NEEDS_STEP_FRAGMENT",
        LCVFormViewModel.CHECKIN_FORM_STEP to "CHECKIN_FORM_STEP_FRAGMENT",
        LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to "CURRENT_GOALS_MATCH_STEP"
    )

    private val stepLabelsSubtitle = hashMapOf(
        LCVFormViewModel.SHARE_NEWS_STEP to "Last Month (1/4)",
        LCVFormViewModel.CURRENT_GOALS_STEP to "Set a Goals (2/4)",
        LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to "Set a Goals (2/4)",
        LCVFormViewModel.CURRENT_NEEDS_STEP to "Financial Needs (3/4)",
        LCVFormViewModel.CHECKIN_FORM_STEP to "Status Check-in (4/4)"
    )

    private var stepsIndicators = hashMapOf( /** Contiguous mapping of the LCV steps for the progress indicators */
        LCVFormViewModel.SHARE_NEWS_STEP to 1,
        LCVFormViewModel.CURRENT_GOALS_STEP to 2,
        LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to 2,
        LCVFormViewModel.CURRENT_NEEDS_STEP to 3,
        LCVFormViewModel.CHECKIN_FORM_STEP to 4
    )

    private var listener: LCVFormFragmentListener? = null

    /**
     * Builds the fragment with the keyboard flag in its arguments, where onCreate reads it back.
     */
    companion object {
        @JvmStatic
        fun newInstance(shouldShowKeyboard: Boolean = false) = LCVFormContainerFragment().apply {
            arguments = Bundle().apply {
                putBoolean("SHOW_KEYBOARD", shouldShowKeyboard)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws a ClassCastException if the fragment is hosted by any activity other than
        // LifeCareVisitActivity.
        viewModel = (activity as LifeCareVisitActivity).getViewModel((activity as LifeCareVisitActivity).getProfile())
        // Missing arguments fall back to not showing the keyboard.
        shouldShowKeyboard = arguments?.getBoolean("SHOW_KEYBOARD") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lcvform, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sets the indicators before any step is observed: step 1 falls in 0..3, so the banner
        // reads "1/2" with the first subtitle.
        updateStepIndicators(1)
        setupFonts()

        val display = activity!!.window.decorView
        // For example, a 2000 px decor view gives a 500 px bottom margin under the share section.
        val quarterScreenHeight = display.height * 0.25
        val shareLCVOptions = requireView().findViewById<LinearLayout>(R.id.shareLCVContainer)
        val llp = shareLCVOptions.layoutParams as LinearLayout.LayoutParams
        llp.bottomMargin = quarterScreenHeight.toInt()
        requireView().findViewById<LinearLayout>(R.id.shareLCVContainer).layoutParams = llp

        // Observers use the fragment itself as lifecycle owner and are removed again in onDetach.
        viewModel.formStep.observe(this, Observer<Int> { currentStep ->
            Log.d("CURRENT_STEP", "currentStep => " + currentStep)
            updateStepIndicators(currentStep)

            // we want to show / hide on vertical scroll
            val stepShowHide = if (currentStep != 8)
                // Both navigation buttons are hidden only while the step is 8; every other step
                // shows them.
                View.VISIBLE else View.GONE

            requireView().findViewById<IconTextView>(R.id.nextStepNavBtn).visibility = stepShowHide
            requireView().findViewById<IconTextView>(R.id.previousStepNavBtn).visibility =
                stepShowHide
        })

        viewModel.loadingStatus.observe(this, Observer { dataLoading ->
            if (!dataLoading) {
                // The !! throws if loadingDataCompleted has no value yet; the cast below relies on
                // key 1 in stepFragments holding the LastMonthReviewFragment.
                if (viewModel.loadingDataCompleted.value!! && shouldShowKeyboard) {
                    Log.d("LAST_MONTH", "viewModel.loadingDataCompleted.observe")
                    (stepFragments[1] as LastMonthReviewFragment).showKeyboard(
                        true
                    )
                    shouldShowKeyboard = false
                }
            }
        })

        // This shows or hides the same two buttons as the formStep observer, so whichever emits
        // last decides their visibility.
        viewModel.showVerticalNavigators.observe(this, Observer { show ->
            val viz = if (show) View.VISIBLE else View.GONE
            requireView().findViewById<IconTextView>(R.id.nextStepNavBtn).visibility = viz
            requireView().findViewById<IconTextView>(R.id.previousStepNavBtn).visibility = viz
        })

        // setup sub step fragments
        stepFragments = hashMapOf(
            LCVFormViewModel.SHARE_NEWS_STEP to LastMonthReviewFragment.newInstance(),
            LCVFormViewModel.CURRENT_GOALS_STEP to GoalsFragment.newInstance(),
            LCVFormViewModel.CURRENT_NEEDS_STEP to NeedsFragment.newInstance(),
            LCVFormViewModel.CHECKIN_FORM_STEP to SDOHQuestionsFragment.newInstance(),
            LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to MatchFragment.newInstance(),
        )

        // These views must exist in fragment_lcvform, since displayFormStepFragment and
        // parentsOffset dereference entries with !!.
        stepFragmentsContainers = hashMapOf(
            LCVFormViewModel.SHARE_NEWS_STEP to requireView().findViewById<LinearLayout>(R.id.lastMonthFragmentContainer),
            LCVFormViewModel.CURRENT_GOALS_STEP to requireView().findViewById<LinearLayout>(R.id.goalsFragmentContainer),
            LCVFormViewModel.CURRENT_GOALS_MATCH_STEP to requireView().findViewById<LinearLayout>(R.id.matchFragmentContainer),
            LCVFormViewModel.CURRENT_NEEDS_STEP to requireView().findViewById<LinearLayout>(R.id.needsFragmentContainer),
            LCVFormViewModel.CHECKIN_FORM_STEP to requireView().findViewById<LinearLayout>(R.id.checkingFragmentContainer),
            LCVFormViewModel.SUBMIT_FORM_STEP to requireView().findViewById<LinearLayout>(R.id.shareLCVContainer)
        )

        /**
         * The scroll position while touching updates the current form step
         * */
        requireView().findViewById<StickyScrollView>(R.id.lcvFormScrollview)
            .setOnTouchListener(object : View.OnTouchListener {

                // Marks that the user is driving the scroll; returning false leaves the touch for
                // the scroll view to handle as usual.
                override fun onTouch(
                    view: View?,
                    motionEvent: MotionEvent?
                ): Boolean {
                    viewModel.touching = true
                    return false
                }
            })
        requireView().findViewById<StickyScrollView>(R.id.lcvFormScrollview)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Every scroll change is published, whether it comes from touch or from
                    // smoothScrollTo.
                    viewModel.scrollVerticalPosition.value = scrollY

                    // The navigation buttons reset touching to false, so their programmatic smooth
                    // scrolls do not rewrite the step while passing over other sections.
                    if (viewModel.touching) { // only listen to scrolling on touching scroll view
                        // The ranges are tested in order (share news, goals, match, needs,
                        // check-in) and the first one containing scrollY wins; a scrollY outside
                        // all of them leaves the step unchanged.
                        if (scrollY >= requireView().findViewById<LinearLayout>(R.id.lastMonthFragmentContainer).top &&
                            scrollY <= requireView().findViewById<LinearLayout>(R.id.lastMonthFragmentContainer).bottom
                        ) {
                            viewModel.formStep.value = LCVFormViewModel.SHARE_NEWS_STEP
                        } else if (scrollY >= requireView().findViewById<LinearLayout>(R.id.goalsFragmentContainer).top &&
                            scrollY <= requireView().findViewById<LinearLayout>(R.id.goalsFragmentContainer).bottom
                        ) {
                            viewModel.formStep.value = LCVFormViewModel.CURRENT_GOALS_STEP
                        } else if (scrollY >= requireView().findViewById<LinearLayout>(R.id.matchFragmentContainer).top &&
                            scrollY <= requireView().findViewById<LinearLayout>(R.id.matchFragmentContainer).bottom
                        ) {
                            viewModel.formStep.value = LCVFormViewModel.CURRENT_GOALS_MATCH_STEP
                        } else if (scrollY >= requireView().findViewById<LinearLayout>(R.id.needsFragmentContainer).top &&
                            scrollY <= requireView().findViewById<LinearLayout>(R.id.needsFragmentContainer).bottom
                        ) {
                            viewModel.formStep.value = LCVFormViewModel.CURRENT_NEEDS_STEP
                        } else if (scrollY >= requireView().findViewById<LinearLayout>(R.id.checkingFragmentContainer).top &&
                            scrollY <= requireView().findViewById<LinearLayout>(R.id.checkingFragmentContainer).bottom
                        ) {
                            viewModel.formStep.value = LCVFormViewModel.CHECKIN_FORM_STEP
                        }
                    }

                    /** At this point, it is equivalent that we are on the last portion of the screen */
                    if (!v.canScrollVertically(1)) { // if can't scroll vertically anymore
                        // Reaching the bottom sets the submit step even when no touch is active,
                        // and it overrides any step set just above.
                        viewModel.formStep.value = LCVFormViewModel.SUBMIT_FORM_STEP
                    }
                }
            })

        // load fragments
        for (step in stepFragments.keys) {
            // Commits all step fragments at once, so the whole form sits in the scroll view from
            // the start.
            loadFragmentStep(step)
        }

        /** Navigation is vertical over the scroll view */
        requireView().findViewById<IconTextView>(R.id.nextStepNavBtn).setOnClickListener {
            viewModel.touching = false
            viewModel.scrollDirection = true // down direction
            // The target is computed before nextStep() advances the model, so it is derived from
            // the current step.
            val nextStepId = viewModel.calculateNextStep()
            Log.d("LCV_SDOH", "nextStep => " + nextStepId)
            if (!viewModel.isOnSDOHStep()) { // no scrolling while on the SDOH step
                // While on the SDOH step the view does not scroll, but the model still advances
                // below.
                displayFormStepFragment(nextStepId) // scroll to the next step
            } else {
                Log.d("LCV_SDOH", "not scrolling")
            }

            viewModel.nextStep()
        }
        requireView().findViewById<IconTextView>(R.id.previousStepNavBtn).setOnClickListener {
            viewModel.touching = false
            viewModel.scrollDirection = false // up direction
            val previousStepId = viewModel.calculatePreviousStep()
            Log.d("SCROLL_LCV", "previousStep => " + previousStepId)

            // A previous step of 7 moves only the model, without scrolling.
            if (previousStepId != 7) {
                displayFormStepFragment(previousStepId)
            }

            // As with the next button, the scroll target is computed before the model is moved
            // back.
            viewModel.previousStep()
        }

        /** Disable nested scrolling on the main scrollview */
        requireView().findViewById<StickyScrollView>(R.id.lcvFormScrollview).isNestedScrollingEnabled =
            false

        /** Disable submit button at the end of the LCV form */
        requireView().findViewById<TextViewWithTypeface>(R.id.submitForm).isEnabled = false

        /** Submit button fires the form submission */
        requireView().findViewById<TextViewWithTypeface>(R.id.submitForm).setOnClickListener {
            // The button starts disabled, so this can only run after a share option has been
            // checked.
            viewModel.submitForm() // fires the submit process
        }

        /** Share LCV radio button selection logic */
        requireView().findViewById<RadioGroup>(R.id.shareLCVOptions)
            .setOnCheckedChangeListener { group, checkedId ->
                requireView().findViewById<TextViewWithTypeface>(R.id.submitForm).isEnabled = true
                // Any checked option enables submit first; only the two known IDs then set
                // shareLCV.
                when (checkedId) {
                    R.id.shareLCVOptionsYes -> run { viewModel.shareLCV.value = true }
                    R.id.shareLCVOptionsNo -> run { viewModel.shareLCV.value = false }
                }
            }

        // Loading starts after all observers are registered, so the loadingStatus observer sees
        // its completion.
        viewModel.loadData()
        requireView().findViewById<TextViewWithTypeface>(R.id.lcvBackBtn).setOnClickListener {
            viewModel.goBackToIntro()
        }
    }

    /**
     * Attaching throws unless the host context implements LCVFormFragmentListener; the reference
     * is kept in listener until onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LCVFormFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LCVFormFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // Removes the observers that onViewCreated registered with this fragment as owner.
        viewModel.formStep.removeObservers(this)
        viewModel.showVerticalNavigators.removeObservers(this)
        viewModel.loadingStatus.removeObservers(this)
    }

    /**
     * At the beginning, load all the LCV Sequential Fragments
     * */
    private fun loadFragmentStep(step: Int) {
        // The !! throws for a step that is not one of the five keys in stepFragmentsLoadedFlags.
        val wasFragmentLoaded = stepFragmentsLoadedFlags[step]!!

        // if no fragment is loaded for this step then proceed
        if (!wasFragmentLoaded) {
            val fragment = stepFragments[step]
            val containerId = stepFragmentsContainersIDs[step]
            val stepTagFragment = stepFragmentsTags[step]!!

            // commitAllowingStateLoss commits even after the host state has been saved, at the
            // risk of that transaction not being restored.
            childFragmentManager.beginTransaction()
                .replace(containerId!!, fragment!!, stepTagFragment)
                .addToBackStack(stepTagFragment)
                .commitAllowingStateLoss()

            // flag that mark this fragment step as loaded
            stepFragmentsLoadedFlags[step] = true
        }
    }

    /**
     * Consolidate the vertical scrolling of nested scrolls
     * */
    private fun displayFormStepFragment(step: Int, subStepScroll: Int = 0) {
        Log.d("SCROLL_LCV", "displayFormStepFragment => " + step)
        // Step 8 passes this guard without a fragment; it still needs an entry in
        // stepFragmentsContainers, or the !! below throws.
        if (stepFragments.containsKey(step) || step == 8) {
            val topPosOfContainer = stepFragmentsContainers[step]
            val topBoundaryPosOfAllStepsEnclosingContainer =
                requireView().findViewById<LinearLayout>(R.id.formStepsFragmentContainer).top
            // The container top is relative to the enclosing steps container, so both tops are
            // added: for example 120 + 900 + 40 for a sub-step gives a scroll target of 1060.
            val scrollTo =
                topBoundaryPosOfAllStepsEnclosingContainer + topPosOfContainer!!.top + subStepScroll
            requireView().findViewById<StickyScrollView>(R.id.lcvFormScrollview)
                .smoothScrollTo(0, scrollTo)
        }
    }

    private fun updateStepIndicators(currentStep: Int) {
        // Steps collapse into three progress levels: 0..3 give 0, 7 gives 1 and every other step
        // gives 2.
        val progressStep = if ((currentStep in 0..3)) {
            0
        } else if (currentStep == 7) {
            1
        } else {
            2
        }

        // Only level 0 uses the first subtitle; levels 1 and 2 share the fourth-step subtitle.
        val progressStepLabelBannerText = if (progressStep != 0) {
            requireContext().resources.getString(R.string.lcv_step_4_subtitle)
        } else {
            requireContext().resources.getString(R.string.lcv_step_1_subtitle)
        }

        // Step number shown in the indicator
        val stepIndicator = if (progressStep < 2) progressStep + 1 else progressStep

        requireView().findViewById<TextViewWithTypeface>(R.id.stepIndicator).text =
            stepIndicator.toString() + "/" + 2
        requireView().findViewById<ProgressBar>(R.id.stepsIndicatorProgressBar).progress =
            progressStep

        requireView().findViewById<TextViewWithTypeface>(R.id.lcvToolbarSubtitle).text =
            progressStepLabelBannerText
    }

    /**
     * Callback from child fragment
     * */
    override fun moveNext(parentStep: Int, scrollChildrenTo: Int) {
        // Scrolls to the parent step's container plus the child's own offset within it.
        displayFormStepFragment(parentStep, scrollChildrenTo)
    }

    /**
     * Callback from child fragment
     * */
    override fun parentsOffset(parentStep: Int): Int {
        // Computes the same absolute top as displayFormStepFragment, without a sub-step offset.
        Log.d("SCROLL_LCV", "displayFormStepFragment => " + parentStep)
        var topPosOfContainer = 0
        // Steps without a fragment, such as the submit step, report an offset of 0.
        if (stepFragments.containsKey(parentStep)) {
            topPosOfContainer = stepFragmentsContainers[parentStep]!!.top +
                requireView().findViewById<LinearLayout>(R.id.formStepsFragmentContainer).top
        }
        return topPosOfContainer
    }

    override fun enableScroll(enable: Boolean) {

    }

    /**
     * Root view height minus the app bar, for example 1800 - 200 = 1600 px.
     */
    override fun getAvailableScreenSpace(): Int {
        val containerHeight = requireView().height
        val appBarLayoutHeight = requireView().findViewById<AppBarLayout>(R.id.lcvNavbar).height
        val availableSpaceInPixels = containerHeight - appBarLayoutHeight
        // A result of zero or less, as when both heights are still 0 before layout, falls back to
        // the lcvf_bottom_margin dimension in pixels.
        return if (availableSpaceInPixels <= 0) {
            resources.getDimension(R.dimen.lcvf_bottom_margin).toInt()
        } else {
            availableSpaceInPixels
        }
    }

    /**
     * Gives child fragments the outer StickyScrollView, the same view this fragment scrolls and
     * listens to.
     */
    override fun getScrollView(): NestedScrollView {
        return requireView().findViewById<StickyScrollView>(R.id.lcvFormScrollview)
    }

    private fun setupFonts() {
        val textViews = arrayOf<View>(
            requireView().findViewById<TextViewWithTypeface>(R.id.lcvToolbarSubtitle)
        )
        // Applies the font file only to the toolbar subtitle, whose text updateStepIndicators
        // rewrites on each step change.
        Fonts.apply(requireContext(), textViews, "manrope-extrabold.otf")
    }

    /**
     * Shares its simple name with the package-level listener this class implements, which is why
     * the class header uses the fully qualified name.
     */
    interface LCVFormFragmentListener {
        fun goBackToIntro()
    }

}
