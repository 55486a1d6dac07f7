/*
 * Drives the newsfeed screen: it turns the host activity's NewsfeedV2ViewModel data into one
 * horizontally scrolling section view per category and stacks them, with announcement cards
 * between them, inside a vertical container. It observes the view model's LiveData. Category
 * observers build section views into a shared map while loading is still running. When the loading
 * status turns false, loadSectionViews orders the sections, adds them to the layout and can scroll
 * to a category named by a deep link. It also serves as the adapters' listener: it opens bottom
 * sheets and checkout or chat screens, and handles their activity results by updating the view
 * model and refreshing the matching section adapter.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.ArrayDeque
import java.util.Queue

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NewsfeedBeaconRedemption
import org.valvolor.api.Models.NewsfeedCategory
import org.valvolor.api.Models.NewsfeedImpactStory
import org.valvolor.api.Models.NewsfeedPayment
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFragment
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.JoinTeamOverlayActivity.JoinTeamOverlayActivity
import org.valvolor.app.Activities.NewsfeedV2.Donations.DonationAdapter
import org.valvolor.app.Activities.NewsfeedV2.GoalActions.GoalActionsAdapter
import org.valvolor.app.Activities.NewsfeedV2.ImpactStories.ImpactStoryAdapter
import org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders.LowIncomeAdapter
import org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders.LowIncomeViewHolder
import org.valvolor.app.Activities.NewsfeedV2.Needs.NeedsAdapter
import org.valvolor.app.Activities.NewsfeedV2.Redemptions.RedemptionAdapter
import org.valvolor.app.Activities.NewsfeedV2.Touchpoints.TouchpointsAdapter
import org.valvolor.app.Utils.UserSessionData

/**
 * The host must be a NewsfeedV2Activity, because only then does onAttach set listener and
 * viewModel; otherwise onViewCreated reads the uninitialized lateinit viewModel and throws.
 */
class NewsfeedV2Fragment : Fragment(), NewsfeedV2PrimaryAdapter.NewsfeedV2PrimaryAdapterListener {
    private lateinit var userSessionData: UserSessionData
    lateinit var viewModel: NewsfeedV2ViewModel
    private lateinit var listener: NewsfeedV2FragmentListener
    /**
     * Reset in onViewCreated so a recreated view, whose container starts empty, has its sections
     * placed again.
     */
    private var isSectionViewsLoaded = false
    private var meetNeedFragment: MeetNeedFragment? = null
    private var hasLoadedData = false //flag used to only show the loading screen the first time -- after that just show the swipe refresh view when pull down

    /**
     * Holds each category's built section view, or null until one is built. Only these seven keys
     * are ever used, so the map's size stays seven. ANNOUNCEMENTS has no entry because its cards
     * are built each time they are placed.
     */
    private var newsfeedSections = hashMapOf<NewsfeedCategory, View?>(

        NewsfeedCategory.DONATIONS to null,
        NewsfeedCategory.GOALS to null,
        NewsfeedCategory.IMPACT_STORIES to null,
        NewsfeedCategory.LOW_INCOME_HOLDERS to null,
        NewsfeedCategory.REDEMPTIONS to null,
        NewsfeedCategory.NEEDS to null,
        NewsfeedCategory.TOUCHPOINTS to null,
    )

    /**
     * Filled from the view model's announcements and drained by loadSectionViews, which polls one
     * entry per announcement slot, so it must be set before sections are placed.
     */
    private lateinit var announcementsQueue: Queue<Highlight>
    /**
     * Set just before checkout starts in submitPaymentRequest and cleared once the NEED_DONATION
     * result has been passed to the view model, so the result is tied to the need that was tapped.
     */
    private var needWithNewDonationRequested: Need ?= null
    private var meetNeedFinanciallyFragment: MeetNeedFinanciallyFragment? = null
    private var goalStakeFragment: GoalStakeFragment ?= null
    /**
     * The goal-action adapter position chosen in openGoalStakeFragment; -1 means no position, and
     * nothing shown here resets it after it is set.
     */
    var goalACtionSectionPositionToUpdate = -1


    companion object {
        const val TAG = "NEWSFEEDV2_ACTIVITY"
        /**
         * Request codes pick the branch in onActivityResult; each branch also requires the
         * matching result code.
         */
        const val NEED_DONATION_RQEUEST_CODE = 1012
        const val NEED_DONATION_RESULT_CODE = 1011
        const val JOIN_TEAM_REQUEST_CODE = 1120
        const val JOIN_TEAM_RESULT_CODE = 1121

        const val RELOAD_PENDING_PAYMENTS_REQUEST_CODE = 1013
        /**
         * Shares the value 1011 with NEED_DONATION_RESULT_CODE, so only the request code separates
         * those two branches.
         */
        const val RELOAD_PENDING_PAYMENTS_RESULT_CODE = 1011

        const val TITLE_QUERY_PARAMETTER = "title"
        const val MESSAGE_QUERY_PARAMETTER = "message"

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance() =
            NewsfeedV2Fragment().apply {
                val argument = Bundle()
                arguments = argument
            }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
        // Keeps this instance, and so newsfeedSections, hasLoadedData and the queue, across
        // activity recreation; only the view is rebuilt.
        retainInstance = true
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves listener and viewModel unset.
        if (context is NewsfeedV2Activity) {
            listener = context
            viewModel = listener.getNewsfeedViewModel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_newsfeed_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userSessionData = UserSessionData(requireContext())
        isSectionViewsLoaded = false
        // Once loading has completed, the observers in loadCategoriesIntoViews ignore emissions,
        // so a newly created view must build its sections here from the current values. Every `!!`
        // requires the matching LiveData to already hold a value.
        if (viewModel.isLoadingCompleted()) {
            // These casts require the fragment to implement each section listener interface; a
            // failed cast throws ClassCastException.
            val goalActionListener = this as GoalActionsAdapter.GoalActionsSectionListener
            //donations
            newsfeedSections.put(NewsfeedCategory.DONATIONS, ScrollableSectionView(requireContext()).apply {
                header.text = getString(R.string.newsfeed_v2_donations_subheader)
                recyclerView.adapter = DonationAdapter(viewModel.donations.value!!, context)
            })
            //goals
            newsfeedSections.put(NewsfeedCategory.GOALS, ScrollableSectionView(requireContext()).apply {
                header.text = getString(R.string.newsfeed_v2_goal_actions_subheader)
                recyclerView.adapter = GoalActionsAdapter(viewModel.goals.value!!, goalActionListener, getItemWidth())
            })
            //impact stories
            newsfeedSections.put(NewsfeedCategory.IMPACT_STORIES, ScrollableSectionView(requireContext()).apply{
                header.text = getString(R.string.newsfeed_v2_impact_stories_subheader)
                recyclerView.adapter = ImpactStoryAdapter(viewModel.impactStories.value!!, context)
            })

            //redemptions
            newsfeedSections.put(NewsfeedCategory.REDEMPTIONS, ScrollableSectionView(requireContext()).apply {
                header.text = getString(R.string.newsfeed_v2_redemptions_subheader)
                recyclerView.adapter = RedemptionAdapter(viewModel.redemptions.value!!, context)
            })

            //low income holders
            val lowIncomeListener = this as LowIncomeViewHolder.LowIncomeViewHolderListener
            newsfeedSections.put(NewsfeedCategory.LOW_INCOME_HOLDERS, ScrollableSectionView(requireContext()).apply{
                header.text = getString(R.string.newsfeed_v2_low_income_holders_subheader)
                recyclerView.adapter = LowIncomeAdapter(viewModel.lowIncomeBeaconHolders.value!!, context, getItemDimensions(), lowIncomeListener)
            })

            //touchpoints
            val touchpointsListener = this as TouchpointsAdapter.TouchpointsSectionListener
            newsfeedSections.put(NewsfeedCategory.TOUCHPOINTS, ScrollableSectionView(requireContext()).apply{
                header.text = getString(R.string.newsfeed_v2_touchpoints_subheader)
                recyclerView.adapter = TouchpointsAdapter(viewModel.touchpoints.value!!, context, touchpointsListener, getItemWidth())
            })
            //needs
            newsfeedSections.put(NewsfeedCategory.NEEDS, ScrollableSectionView(requireContext()).apply {
                header.text = getString(R.string.newsfeed_v2_needs_subheader)
                recyclerView.adapter = NeedsAdapter(viewModel.needs.value!!, context, getItemWidth(), this@NewsfeedV2Fragment)
            } )

            //announcements

            announcementsQueue = ArrayDeque(viewModel.announcements.value!!)

        }
        // Observers are attached after any sections above exist, so the loading-status observer
        // can place them straight away.
        setupSwipeRefreshContainer()
        startListeningToViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The overlay returns the joined holder under the same extra key used in
        // openJoinTeamFragment; a null data intent throws here.
        if (requestCode == JOIN_TEAM_REQUEST_CODE && resultCode == JOIN_TEAM_RESULT_CODE) {
            val beaconHolder = data!!.getParcelableExtra<BeaconHolder>("BEACON_HOLDER_INTENT_TAG")
            if (beaconHolder != null) {
                viewModel.followBeaconHolder(beaconHolder)
            }
        } else if (requestCode == RELOAD_PENDING_PAYMENTS_REQUEST_CODE && resultCode == RELOAD_PENDING_PAYMENTS_RESULT_CODE) {
            // The flag is set before the reload starts, and the callback refreshes the goals
            // section once the unsettled pending payments are loaded. The cast throws if the goals
            // section was never built.
            viewModel.loadingOneCategory = true
            viewModel.loadUnsettledPendingPayments {
                (newsfeedSections[NewsfeedCategory.GOALS] as ScrollableSectionView).recyclerView.adapter!!.notifyDataSetChanged()
            }
        }else if (requestCode == NEED_DONATION_RQEUEST_CODE && resultCode == NEED_DONATION_RESULT_CODE) {
            // A missing payment extra throws here, before the recorded need is cleared.
            val returnedPayment : Payment = data!!.getParcelableExtra<Payment>("COMPLETED_PAYMENT")!!
            // If no need was recorded, the payment is not applied, but the needs section below is
            // still refreshed.
            needWithNewDonationRequested?.let {
                viewModel.needHasNewPayment(returnedPayment, it.id!!)
                needWithNewDonationRequested = null
            }
            // Passing null content only notifies the existing needs adapter.
            updateNewsfeedContent(NewsfeedCategory.NEEDS, null)
        }
    }

    /**
     * Attaches every observer to the view lifecycle, so they stop with the view. The category
     * observers are registered before the loading-status observer so that, with notifications in
     * registration order, their section views are in newsfeedSections when loadSectionViews reads
     * the map.
     */
    private fun startListeningToViewModel() {
        // Hides the feed while the follow operation has not completed; INVISIBLE keeps its space
        // in the layout.
        viewModel.isLoadingCompleted(NewsfeedV2ViewModel.START_FOLLOWING_BEACON_HOLDER).observe(viewLifecycleOwner) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.newsfeedSwipeRefreshLayout).visibility = if (it) View.VISIBLE else View.INVISIBLE
        }

        //first load the fetched categories into the section views
        loadCategoriesIntoViews()

        // swipe refresh layout listens to loading data -- on refresh, the data refetches
        viewModel.loadingStatus.observe(viewLifecycleOwner) {
            // True means a fetch is running; the skeleton shimmer is shown only before the first
            // completed load, and later pull-to-refresh relies on the swipe spinner.
            if (it) {
                //need loading screen if no data has been loaded before (if has, this means user is on this page and swipe refresh was called)
                if (!hasLoadedData) {
                    // Because the instance is retained, hasLoadedData stays true for recreated
                    // views, so they never show the skeleton again.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.newsfeedSwipeRefreshLayout).visibility = View.INVISIBLE
                    requireView().findViewById<ShimmerLayout>(R.id.newsfeedSkeletonLayout).visibility = View.VISIBLE
                    requireView().findViewById<ShimmerLayout>(R.id.newsfeedSkeletonLayout).startShimmerAnimation()
                }

            } else {
                //loading screen is only replaced after the first load
                if (!hasLoadedData) {
                    hasLoadedData = true
                    requireView().findViewById<SwipeRefreshLayout>(R.id.newsfeedSwipeRefreshLayout).visibility = View.VISIBLE
                    requireView().findViewById<ShimmerLayout>(R.id.newsfeedSkeletonLayout).visibility = View.INVISIBLE
                    requireView().findViewById<ShimmerLayout>(R.id.newsfeedSkeletonLayout).stopShimmerAnimation()
                    requireActivity().findViewById<ProgressBar>(R.id.beaconHoldersLoader).visibility = View.INVISIBLE
                }
                // Runs on every completed load, including pull-to-refresh, so the spinner always
                // stops.
                requireView().findViewById<SwipeRefreshLayout>(R.id.newsfeedSwipeRefreshLayout).isRefreshing = false
                // Sections are placed only once per created view. The flag is cleared when a view is
                // created and in onDestroy, so pull-to-refresh just stops the spinner.
                if (viewModel.isLoadingCompleted() && !isSectionViewsLoaded) {
                    loadSectionViews()
                    isSectionViewsLoaded = true
                }
            }
        }


        // Emits a pair of the holder that was followed and the server response. A failed follow is
        // ignored here.
        viewModel.followHolderResponse.observe(viewLifecycleOwner) {
            if (it != null) {
                val beaconHolderFollowed = it.first
                val followBeaconHolderResponse = it.second

                if (followBeaconHolderResponse.success) {
                    toastTeamJoined() 

                    // Rebuilds the low-income adapter with the view model's filtered list, which
                    // drops the newly followed holder.
                    updateNewsfeedContent(NewsfeedCategory.LOW_INCOME_HOLDERS, viewModel.getFilteredLowIncomeBeaconHolders())

                    // Handler() binds to the current thread's looper. After 2000 ms, the profile
                    // opens only if the fragment still has a context, so a detached fragment does
                    // not navigate.
                    Handler().postDelayed({
                        context?.let { AppNavigator.getInstance().goToProfile(it, beaconHolderFollowed) }
                    }, 2000)

                }

            }
        }

        // Each new value of staked pending payments refreshes the goals adapter in place.
        viewModel.stakedPendingPayments.observe(viewLifecycleOwner) {
            updateNewsfeedContent(NewsfeedCategory.GOALS, null)
        }
    }

    /**
     * Each observer builds a fresh section view for its category, but only while loading is not
     * completed. Once loading has completed, sections are kept and changes reach them through
     * updateNewsfeedContent.
     */
    private fun loadCategoriesIntoViews() {
        //donations
        viewModel.donations.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {
                newsfeedSections[NewsfeedCategory.DONATIONS] = ScrollableSectionView(requireContext()).apply {
                    header.text = getString(R.string.newsfeed_v2_donations_subheader)
                    recyclerView.adapter = DonationAdapter(it, context)
                }
            }
        }
        //goals
        val goalsListener = this as GoalActionsAdapter.GoalActionsSectionListener
        viewModel.goals.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {
                newsfeedSections[NewsfeedCategory.GOALS] = ScrollableSectionView(requireContext()).apply {
                    header.text = getString(R.string.newsfeed_v2_goal_actions_subheader)
                    recyclerView.adapter = GoalActionsAdapter(it, goalsListener, getItemWidth())
                }
            }
        }
        //impact stories
        viewModel.impactStories.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {

                newsfeedSections[NewsfeedCategory.IMPACT_STORIES] = ScrollableSectionView(requireContext()).apply {
                    header.text = getString(R.string.newsfeed_v2_impact_stories_subheader)
                    recyclerView.adapter = ImpactStoryAdapter(it, context)
                }
            }
        }
        //low income holders
        val lowIncomeBeaconHolderListener = this as LowIncomeViewHolder.LowIncomeViewHolderListener
        viewModel.lowIncomeBeaconHolders.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {
                // Removes holders whose beaconId is already in followedBeaconHolders, which must
                // hold a value or the `!!` throws.
                val filteredLowIncomeBeaconHolders = it.filter { beaconHolder ->
                    !viewModel.followedBeaconHolders.value!!.contains(beaconHolder.beaconId)
                }
                newsfeedSections[NewsfeedCategory.LOW_INCOME_HOLDERS] = ScrollableSectionView(requireContext()).apply{
                    header.text = getString(R.string.newsfeed_v2_low_income_holders_subheader)
                    recyclerView.adapter = LowIncomeAdapter(filteredLowIncomeBeaconHolders, context, getItemDimensions(), lowIncomeBeaconHolderListener)
                }
            }
        }

        //redemptions
        viewModel.redemptions.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {
                newsfeedSections[NewsfeedCategory.REDEMPTIONS] = ScrollableSectionView(requireContext()).apply{
                    header.text = getString(R.string.newsfeed_v2_redemptions_subheader)
                    recyclerView.adapter = RedemptionAdapter(it, context)
                }
            }
        }

        //touchpoints
        val touchpointsAdapter = this as TouchpointsAdapter.TouchpointsSectionListener
        viewModel.touchpoints.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {
                newsfeedSections[NewsfeedCategory.TOUCHPOINTS] = ScrollableSectionView(requireContext()).apply{
                    header.text = getString(R.string.newsfeed_v2_touchpoints_subheader)
                    recyclerView.adapter = TouchpointsAdapter(it, context, touchpointsAdapter, getItemWidth())
                }
            }
        }

        //needs
        viewModel.needs.observe(viewLifecycleOwner) {
            if (!viewModel.isLoadingCompleted()) {
                newsfeedSections[NewsfeedCategory.NEEDS] = ScrollableSectionView(requireContext()).apply{
                    header.text = getString(R.string.newsfeed_v2_needs_subheader)
                    recyclerView.adapter = NeedsAdapter(it, context, getItemWidth(), this@NewsfeedV2Fragment)
                }
            }
        }


        //announcements
        viewModel.announcements.observe(viewLifecycleOwner) {
            // Replaces the whole queue, so announcements already polled for an earlier placement
            // are available again.
            if (!viewModel.isLoadingCompleted()) {
                announcementsQueue = ArrayDeque(it)
            }
        }
    }

    /**
     * Clears the container and rebuilds it in the order from arrangeContentInOrder. Announcement
     * slots take the next queued highlight, and other slots reuse the views stored in
     * newsfeedSections. The optional intent is a second source for a deep-link value when the
     * activity's own intent has none.
     */
    fun loadSectionViews(intent: Intent? = null) {
        // Every `!!` below throws if that category has not loaded, so callers must wait for
        // loading to complete.
        val orderedCategories = viewModel.newsfeedCategories.value!!
        //grab all values from view model, make sure they are all loaded
        val donations = viewModel.donations.value!!
        val goals = viewModel.goals.value!!
        val impactStories = viewModel.impactStories.value!!
        val lowIncomeHolders = viewModel.getFilteredLowIncomeBeaconHolders()
        val redemptions = viewModel.redemptions.value!!
        val needs = viewModel.needs.value!!
        val touchpoints = viewModel.touchpoints.value!!
        val announcements = viewModel.announcements.value!!

        // For example, order [DONATIONS, GOALS, NEEDS] with all three non-empty and one
        // announcement yields DONATIONS, GOALS, ANNOUNCEMENTS, NEEDS, ANNOUNCEMENTS.
        val contentInOrder = arrangeContentInOrder(orderedCategories, donations, goals, impactStories,
            lowIncomeHolders, redemptions, needs, touchpoints, announcements)

        //remove all views before adding them back
        requireView().findViewById<LinearLayout>(R.id.newsFeedContainer).removeAllViews()
        // Slots whose view is null, such as an unbuilt section or an announcement slot after the
        // queue is empty, are skipped. In the example above, only the first ANNOUNCEMENTS slot
        // gets a card.
        contentInOrder.forEachIndexed { index, newsfeedCategory ->

            val categoryView = if (newsfeedCategory == NewsfeedCategory.ANNOUNCEMENTS) {
                // Polling removes the highlight, so each announcement is shown at most once per
                // fill of the queue.
                val announcement = announcementsQueue.poll()
                if (announcement != null) {
                    CardCustomView(requireContext()).apply {
                        title.text = announcement.title
                        findViewById<TextViewWithTypeface>(R.id.announcementButton).text = announcement.buttonLabel1
                        findViewById<ConstraintLayout>(R.id.announcementCard).setOnClickListener {
                            listener.openAnnouncmentCard(announcement.buttonUrl1!!)
                        }
                    }
                } else null
            } else {
                newsfeedSections[newsfeedCategory]
            }


            if (categoryView != null) {
                requireView().findViewById<LinearLayout>(R.id.newsFeedContainer).addView(categoryView)
                // The deep-link scroll is queued only on the view at index newsfeedSections.size -
                // 1, which is index 6 because the map holds seven keys. It therefore runs only
                // when the arranged list has a seventh entry and that entry's view is non-null.
                if (newsfeedSections.size - 1 == index) {
                    var scrollToY = 0
                    // once laid out, scroll to the section named by a pending deep link
                    categoryView.post {
                        // Posting defers this until after the views just added are laid out, so
                        // the child top values read below are set.
                        var deeplinkVal = requireActivity().intent.getStringExtra("deeplink_value")
                        if (deeplinkVal.isNullOrEmpty()) {
                            deeplinkVal = intent?.getStringExtra("deeplink_value")
                        }
                        if (!deeplinkVal.isNullOrEmpty()) {
                            // Removing the extra from the activity's intent stops the same deep
                            // link from scrolling again on a later call.
                            requireActivity().intent.removeExtra("deeplink_value")
                            val deeplinkCategoryTitle = getNewsFeedObject(deeplinkVal)
                            if (deeplinkCategoryTitle != null) {
                                // If the category is not in the arranged list, indexOf gives -1.
                                // getChildAt then returns null for that index, and the scroll is
                                // skipped.
                                var deeplinkCategoryPosition =
                                    contentInOrder.indexOf(deeplinkCategoryTitle)
                                newsfeedSections.entries.forEachIndexed { index, it ->
                                    if (deeplinkCategoryTitle == it.key) {
                                        // When the value comes from the passed intent, the target
                                        // child index is moved back by one.
                                        if (intent != null) {
                                            deeplinkCategoryPosition--
                                        }
                                        val deeplinkCategoryView =
                                            requireView().findViewById<LinearLayout>(R.id.newsFeedContainer)
                                                .getChildAt(deeplinkCategoryPosition) ?: return@forEachIndexed
                                        // The child's top is relative to the container, so the
                                        // container's own top is added to get the scroll offset.
                                        scrollToY = deeplinkCategoryView.top
                                        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                                            .scrollTo(
                                                0,
                                                requireView().findViewById<LinearLayout>(R.id.newsFeedContainer).top + scrollToY
                                            )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * The checks run in order and the first substring match wins; for example, "impact_donation"
     * maps to IMPACT_STORIES. Values naming none of these five give null, and no scroll happens.
     */
    private fun getNewsFeedObject(value: String): NewsfeedCategory? {
        return when {
            value.contains("impact") -> NewsfeedCategory.IMPACT_STORIES
            value.contains("redemptions") -> NewsfeedCategory.REDEMPTIONS
            value.contains("donation") -> NewsfeedCategory.DONATIONS
            value.contains("goals") -> NewsfeedCategory.GOALS
            value.contains("needs") -> NewsfeedCategory.NEEDS
            else -> null
        }
    }


    /**
     * Builds the slot list from categoryOrder, keeping only categories whose list is non-empty and
     * ignoring categories missing from categoryToValue. After every second kept category, an
     * ANNOUNCEMENTS slot is added if there are any announcements. Then one more slot is added for
     * each announcement.
     */
    private fun arrangeContentInOrder(categoryOrder: List<NewsfeedCategory>,
                                      donations: List<NewsfeedPayment>, goals: List<GoalAction>, impactStories: List<NewsfeedImpactStory>,
                                      lowIncomeBeaconHolders: List<BeaconHolder>, redemptions: List<NewsfeedBeaconRedemption>, needs: List<Need>,
                                      touchpoints: List<Touchpoint>, announcements: List<Highlight>) : List<NewsfeedCategory> {
        var announcementIndex = 0
        val announcementsIterator = announcements.listIterator()

        val categoryToValue = hashMapOf(
            NewsfeedCategory.DONATIONS to donations,
            NewsfeedCategory.GOALS to goals,
            NewsfeedCategory.IMPACT_STORIES to impactStories,
            NewsfeedCategory.LOW_INCOME_HOLDERS to lowIncomeBeaconHolders,
            NewsfeedCategory.REDEMPTIONS to redemptions,
            NewsfeedCategory.NEEDS to needs,
            NewsfeedCategory.TOUCHPOINTS to touchpoints,
            NewsfeedCategory.ANNOUNCEMENTS to announcements
        )

        val finalArrangedCategories = mutableListOf<NewsfeedCategory>()
        categoryOrder.forEach { category ->
            val categoryList = categoryToValue[category]
            if (categoryList != null && categoryList.isNotEmpty()) {
                finalArrangedCategories.add(category)
                // The counter counts kept categories only, so empty categories do not shift where
                // announcements go. For example, with kept categories A, B, C, D, slots are
                // inserted after B and after D.
                announcementIndex++

                //add in announcement if needed
                if (announcementIndex % 2 == 0 && announcementsIterator.hasNext()) {
                    finalArrangedCategories.add(NewsfeedCategory.ANNOUNCEMENTS)
                }
            }
        }

        //add in all remaining announcements
        while (announcementsIterator.hasNext()) {
            // The loop above never advances the iterator, so this loop still adds one slot per
            // announcement. loadSectionViews leaves slots without a queued highlight empty.
            finalArrangedCategories.add(NewsfeedCategory.ANNOUNCEMENTS)
            announcementsIterator.next()

        }

        return finalArrangedCategories

    }

     /**
      * The adapter attached to the section is notified, since ANNOUNCEMENTS has no section view.
      * New low income content replaces that section's adapter first. A section not yet built is skipped.
      */
     fun updateNewsfeedContent(categoryToUpdate: NewsfeedCategory, newContent: List<Any>?) {
         if (categoryToUpdate == NewsfeedCategory.ANNOUNCEMENTS) return
        if (newsfeedSections[categoryToUpdate] != null) {
            // filterIsInstance keeps only the BeaconHolder elements of the new content.
            if (categoryToUpdate == NewsfeedCategory.LOW_INCOME_HOLDERS && newContent != null) {
                (newsfeedSections[categoryToUpdate] as ScrollableSectionView).recyclerView.adapter =
                    LowIncomeAdapter(newContent.filterIsInstance<BeaconHolder>(), requireContext(), getItemDimensions(), this as LowIncomeViewHolder.LowIncomeViewHolderListener)
            }
            (newsfeedSections[categoryToUpdate] as ScrollableSectionView).recyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Subtracts 80 dp from the screen width in pixels and passes it to getBoundedValue with the
     * 260 dp and 300 dp conversions as its minimum and maximum. The cast requires the fragment to
     * be attached to an Activity.
     */
    private fun getItemWidth(): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width: Float = displayMetrics.widthPixels - NewsfeedV2ScrollableViewHolder.convertFromDpToPx(requireContext(), 80f)
        val minWidth: Float = (NewsfeedV2ScrollableViewHolder.convertFromDpToPx(requireContext(), 260f)).toFloat()
        val maxWidth: Float = NewsfeedV2ScrollableViewHolder.convertFromDpToPx(requireContext(), 300f).toFloat()

        return NewsfeedV2ScrollableViewHolder.getBoundedValue(width, minWidth, maxWidth).toInt()
    }

    /*
         Returns Pair< finalWidth, finalHeight >
     */
    private fun getItemDimensions(): Pair<Int, Int> {
        // Same approach as getItemWidth, but it subtracts 90 dp and bounds the width by 260 dp and
        // 280 dp. The height is 0.9 of the bounded width, truncated: a 700 px width gives a 630 px
        // height.
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = (displayMetrics.widthPixels - NewsfeedV2ScrollableViewHolder.convertFromDpToPx(requireContext(), 90f)).toFloat()
        val minCardWidthDp = NewsfeedV2ScrollableViewHolder.convertFromDpToPx(requireContext(), 260f).toFloat()
        val maxCardWidthDp = NewsfeedV2ScrollableViewHolder.convertFromDpToPx(requireContext(), 280f).toFloat()

        val sizeRatio = 0.9

        val boundedCardWidth = NewsfeedV2ScrollableViewHolder.getBoundedValue(screenWidth, minCardWidthDp, maxCardWidthDp)

        return Pair(boundedCardWidth.toInt(), (boundedCardWidth * sizeRatio).toInt())
    }

    /**
     * A pull-down refetches with loadData(false); the loading-status observer then stops the
     * spinner.
     */
    private fun setupSwipeRefreshContainer() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.newsfeedSwipeRefreshLayout).setColorSchemeResources(R.color.purple0)
        // After the first load, hasLoadedData is true, so a refresh shows only the spinner and
        // never the skeleton.
        requireView().findViewById<SwipeRefreshLayout>(R.id.newsfeedSwipeRefreshLayout).setOnRefreshListener {
            viewModel.loadData(false)
        }
    }

    /**
     * Shows a short, centered toast built from a custom layout rather than plain text.
     */
    fun toastTeamJoined() {
        val toastView = layoutInflater.inflate(R.layout.custom_toast_dialog_newsfeed_v2_join_team, null)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastView
        toast.show()
    }

    /**
     * Implemented by the host activity, which supplies the shared view model and opens the URL of
     * a tapped announcement.
     */
    interface NewsfeedV2FragmentListener {
        fun getNewsfeedViewModel() : NewsfeedV2ViewModel
        fun openAnnouncmentCard(url: String)
    }

    override fun onDestroy() {
        super.onDestroy()
        isSectionViewsLoaded = false
    }


    /*   NewsfeedV2PrimaryAdapterListener
    ---------------------------------------------------------------------------------------*/
    override fun getDeterminantRankNames(): Map<Int, String> {
        return viewModel.determinantRankNames
    }

    override fun getTouchpointQuestionMap(): MutableMap<Int, TouchpointQuestion> {
        return viewModel.touchpointQuestionMap
    }

    override fun openJoinTeamFragment(beaconHolder: BeaconHolder) {
        val joinTeamOverlay = Intent(this.context, JoinTeamOverlayActivity::class.java)
        joinTeamOverlay.putExtra("REQUEST_CODE_TAG", JOIN_TEAM_REQUEST_CODE)
        joinTeamOverlay.putExtra("BEACON_HOLDER_INTENT_TAG", beaconHolder)
        startActivityForResult(
            joinTeamOverlay,
            JOIN_TEAM_REQUEST_CODE
        )
    }

    override fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need) {
        // The meet-need sheet is dismissed first, so the financial sheet replaces it instead of
        // stacking on top of it.
        closeMeetNeedFragment()
        meetNeedFinanciallyFragment = MeetNeedFinanciallyFragment.newInstance(beaconHolder, need)
        meetNeedFinanciallyFragment?.show(childFragmentManager, "MEET_NEED_FINANCIALLY_FRAGMENT")
    }

    override fun openMeetNeedFragment(beaconHolder: BeaconHolder, need: Need) {
        meetNeedFragment = MeetNeedFragment.newInstance(beaconHolder, need)
        meetNeedFragment?.show(childFragmentManager, "MEET_NEED_FRAGMENT")
    }

    /**
     * Reads from userSessionData, which exists only after onViewCreated has run.
     */
    override val samaritanId: Int
        get() = userSessionData.getUserID()

    override fun closeMeetNeedFinanciallyFragment() {
        meetNeedFinanciallyFragment?.dismiss()
    }

    override fun submitPaymentRequest(
        amount: Float,
        beaconHolder: BeaconHolder,
        need: Need
    ) {
        // The need is recorded before checkout starts so the NEED_DONATION result can be applied
        // to that need in onActivityResult.
        needWithNewDonationRequested = need
        AppNavigator.getInstance().goToNeedDonationCheckoutFromNewsfeed(this, beaconHolder, amount, need.id!!,
            NEED_DONATION_RQEUEST_CODE)
        closeMeetNeedFinanciallyFragment()
    }

    override fun closeMeetNeedFragment() {
        meetNeedFragment?.dismiss()
    }

    override fun messageBeaconHolder(beaconHolder: BeaconHolder, need: Need) {
        // The chat screen is started with request code 1017, which onActivityResult does not
        // handle.
        closeMeetNeedFragment()
        AppNavigator.getInstance().goToChatThreadActivityFromFragment(
            this, ChatRoomRecipient.fromBeaconHolder(beaconHolder), 1017,
            need.id!!.toInt())
    }

    /**
     * Stores the tapped item's position so the goal adapter can later ask which item to update.
     */
    override fun openGoalStakeFragment(beaconHolder: BeaconHolder, goalAction: GoalAction, adapterPosition: Int) {
        goalACtionSectionPositionToUpdate = adapterPosition
        goalStakeFragment = GoalStakeFragment.newInstance(beaconHolder, goalAction)
        goalStakeFragment?.show(childFragmentManager, "GOAL_STAKE_FRAGMENT")
    }

    override fun closeGoalStakeFragment() {
        // This throws if the stake sheet was never opened.
        goalStakeFragment!!.dismiss()
    }

    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder, goalAction: GoalAction) {
        // The RELOAD_PENDING_PAYMENTS request code makes the returning result reload unsettled
        // pending payments and refresh the goals section.
        AppNavigator.getInstance()
            .goToNeedDonationCheckoutFromNewsFeed(this, beaconHolder, amount, goalAction.id!!, RELOAD_PENDING_PAYMENTS_REQUEST_CODE)
        closeGoalStakeFragment()
    }

    /**
     * Returns -1 until a stake sheet has been opened, after which it keeps the last position.
     */
    override fun updateInternalElementPosition(): Int {
        return goalACtionSectionPositionToUpdate
    }

    /**
     * True once any stake sheet has been opened, because the position is never set back to -1.
     */
    override fun shouldUpdateInternalAdapter(): Boolean {
        return goalACtionSectionPositionToUpdate >= 0
    }
}
