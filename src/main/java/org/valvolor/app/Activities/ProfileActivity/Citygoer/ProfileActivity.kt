/*
 * Shows one beacon holder's profile as a stack of section fragments fed by a ProfileViewModel, and
 * handles the sheets, dialogs and checkout or chat screens opened from those sections. onCreate
 * attaches LiveData observers and then calls loadData. The beaconHolder value drives the header,
 * latest-news and story sections, while the team and subscription values fill the organization and
 * giving sections and read the already-loaded holder. Section callbacks open bottom sheets and
 * record a need or goal id in goalNeedOrMessageIdToUpdate. When a started checkout or chat
 * returns, onActivityResult appends a placeholder payment or message to the matching item in the
 * latest-news fragment and redraws that row.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen

import java.util.ArrayList

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Encouragement
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NewsfeedNeedPayment
import org.valvolor.api.Models.NewsfeedTransactionAmount
import org.valvolor.api.Models.Organization
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.Skill
import org.valvolor.api.Models.TimelineItem
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.GoalMatchInfoDialog
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragmentListener
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFragmentListener
import org.valvolor.app.Activities.CommonUI.OrganizationInfoDialog
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileGivingFragments.ProfileGivingFragment
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileGivingFragments.ProfileOnetimeGivingFragment
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileGivingFragments.ProfileRecurringGivingFragment
import org.valvolor.app.Activities.ProfileActivity.ProfileView
import org.valvolor.app.Activities.TeamChatActivity.TeamChatActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.AppNotificationManager
import org.valvolor.app.Utils.UserSessionData

class ProfileActivity : BaseActivity(), ProfileView, ProfileUpdatesFragment.OnUpdateInteractionListener, ProfileGivingFragment.GivingSectionListener,
    RecurringBottomSheetDialogFragment.RecurringGivingModalListener, SubscriptionDeleteConfirmationDialog.OnCancelButtonClicked,
    ProfileHeaderFragment.BackButtonClickListener,
    ProfileLatestNewsFragment.LatestNewsItemListener,
    ProfileOrganizationAndTeamFragment.OrgSectionListener,
    ProfileNeedsItemHolder.ProfileNeedsItemHolderListener,
    MeetNeedFinanciallyFragmentListener, MeetNeedFragmentListener, GoalStakeFragment.GoalStakeFragmentListener {
    private var viewModel: ProfileViewModel? = null
    private var storySkeletonScreen: SkeletonScreen? = null
    private var givingSkeletonScreen: SkeletonScreen? = null
    private var updatesSkeletonScreen: SkeletonScreen? = null
    private var latestNewsSkeleton: SkeletonScreen? = null
    private var organizationSkeleton: SkeletonScreen? = null
    private var profileImageSkeletonScreen: SkeletonScreen? = null
    private var userSessionData: UserSessionData? = null
    /**
     * Latest holder from the beaconHolder observer. It is null until the first value arrives, and
     * the message button and the follow observer both read it.
     */
    private var profile: BeaconHolder? = null
    private var cancelSubscriptionDialog: SubscriptionDeleteConfirmationDialog? = null
    private var subscriptionManagementDialog: RecurringBottomSheetDialogFragment? = null
    private var meetNeedFragment: MeetNeedFragment? = null
    private var meetNeedFinanciallyFragment: MeetNeedFinanciallyFragment? = null
    private var goalStakeFragment: GoalStakeFragment? = null
    /**
     * Id of the need or goal whose sheet or checkout was opened last. onActivityResult updates
     * only list items with this id, so with the initial -1 nothing matches unless an item has id
     * -1.
     */
    private var goalNeedOrMessageIdToUpdate = -1
    private var goalMatchInfoDialog: GoalMatchInfoDialog? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<IconTextView>(R.id.donationIconProfile).setFontWeight(1)
        findViewById<IconTextView>(R.id.messageIconProfile).setFontWeight(1)
        findViewById<FullScreenLoader>(R.id.loader).setLoadingText("Loading Profile")
        // This call also fills userSessionData, which the temp-payment and temp-message builders
        // later read with !!.
        val userData = getSessionData().userData
        val apiToken = userData.apiToken
        // With a blank token the session is cleared, and no observers are attached and no data is
        // loaded. The dialog's OK goes to the splash screen and finishes. The notification
        // dismissal and floating-button setup below still run.
        if (apiToken.isBlank()) {
            getSessionData().clearSessionData()
            AlertDialog.Builder(this)
                .setTitle("Sign In required")
                .setMessage("Whoops!! there has been a minor problem with your session, you need to renter the application")
                .setNeutralButton("OK") { di: DialogInterface?, i: Int ->
                    AppNavigator.getInstance().goToSplashScreen(this@ProfileActivity)
                    this@ProfileActivity.finish()
                }.create().show()
        } else {
            // Attached first so that profile is set before the other observers need it; render
            // runs first, then profile is stored.
            getViewModel().beaconHolder.observe(this, Observer { holder: BeaconHolder ->
                render(holder)
                profile = holder
            })


            // Relies on profile already holding a value: a true emission before any beaconHolder
            // value throws on profile!!.
            getViewModel().isBeaconHolderFollowed.observe(this, Observer { isfollowed: Boolean ->
                if (isfollowed) getViewModel().getFavors(profile!!.id)
            })



            // Both this and the subscription observer read beaconHolder.value!!, so the view model
            // must publish the holder before a team or subscription. A null team leaves the
            // organization section as it is.
            getViewModel().holderTeam.observe(this, Observer { team : HolderTeam? ->
                if (team != null ) this.displayOrganizationAndTeamSection(getViewModel().beaconHolder.value!!, team)
            })

            getViewModel().paymentSubscription.observe(this , Observer { subscription : PaymentSubscription ->
                this.displayGivingSection(getViewModel().beaconHolder.value!!, subscription)
            })

            getViewModel().loadingStatus.observe(this, Observer { isLoading: Boolean -> showLoading(isLoading) })
            getViewModel().error.observe(this, ProfileErrorObserver(this))
            // Loading starts only once every observer above is attached.
            getViewModel().loadData()
        }
        // getInt returns -1 when the key is absent, and any non-negative value is passed to
        // dismiss. The intent must carry extras, or !! throws.
        val isOpenFromNotification = intent.extras!!.getInt(AppNavigator.NOTIFICATION_ID_EXTRA, -1)
        if (isOpenFromNotification >= 0) AppNotificationManager.dismiss(this, isOpenFromNotification)
        setFloatingButtons()
    }

    private fun setFloatingButtons() {
        // 999999 is far beyond any content height, and smoothScrollTo clamps to the scroll range,
        // so the view scrolls to its bottom.
        findViewById<ConstraintLayout>(R.id.doanteFlaotingButtonProfile).setOnClickListener { findViewById<NestedScrollView>(R.id.profileScrollView).smoothScrollTo(0, 999999) }
        // Passes the current profile field, which is null if the button is tapped before the
        // holder has loaded.
        findViewById<ConstraintLayout>(R.id.messageFloatingProfileButton).setOnClickListener { AppNavigator.getInstance().goToChatThreadActivity(getContext(), profile) }
    }

    override fun showErrorDialog(throwable: Throwable?) {
        super.showErrorDialog(throwable)
    }

    override fun displaySuccessMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds the view model on first use with the beacon id from the intent and the session data.
     * ViewModelProviders hands back the same instance for this activity across configuration
     * changes, and later calls reuse the cached field.
     */
    fun getViewModel(): ProfileViewModel {
        if (viewModel == null) {
            val beaconId = beaconIdFromBundles
            viewModel = ViewModelProviders.of(this, ProfileViewModelFactory(beaconId, getSessionData())).get(ProfileViewModel::class.java)
        }
        return viewModel!!
    }

    /**
     * Resolves the id in this order: the BEACON_ID string extra, then the third path segment of
     * the intent's data URI, then beaconId of the BEACON_HOLDER_EXTRA parcelable. For a URI path
     * /p/h/42, pathSegments is [p, h, 42] and the id is "42". Extras must be present, and a
     * missing parcelable or a null id throws.
     */
    private val beaconIdFromBundles: String
        private get() {
            val bundle = intent.extras
            val incomingUri = intent.data
            var beaconId = bundle!!.getString("BEACON_ID")
            if (beaconId == null) {
                if (incomingUri != null) beaconId = incomingUri.pathSegments[2] else {
                    val profile = bundle.getParcelable<BeaconHolder>("BEACON_HOLDER_EXTRA")!!
                    beaconId = profile.beaconId
                }
            }
            return beaconId!!
        }

    /**
     * Shows the full-screen loader and disables the profile layout while loading; false reverses
     * both.
     */
    fun showLoading(isLoading: Boolean = true) {
        if (isLoading) {
            findViewById<FullScreenLoader>(R.id.loader).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.profileCitygoerLayout).isEnabled = false
        } else {
            findViewById<FullScreenLoader>(R.id.loader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profileCitygoerLayout).isEnabled = true
        }
    }

    override val viewContext: Context get() {
        return this
    }

    /**
     * On true, binds shimmer layouts over five section containers. Each display method hides its
     * own skeleton once its fragment is committed, and false hides all of them at once.
     */
    private fun showShimmerSkeleton(shouldShow: Boolean) {
        if (shouldShow) {
            updatesSkeletonScreen = Skeleton.bind(findViewById<LinearLayout>(R.id.updatedSectionFragmentContainer))
                .load(R.layout.shimmer_three_column_layout)
                .show()
            storySkeletonScreen = Skeleton.bind(findViewById<LinearLayout>(R.id.storySectionFragmentContainer))
                .load(R.layout.shimmer_three_column_layout)
                .show()
            givingSkeletonScreen = Skeleton.bind(findViewById<LinearLayout>(R.id.givingSectionFragmentContainer))
                .load(R.layout.shimmer_paragraph_layout)
                .show()
            organizationSkeleton = Skeleton.bind(findViewById<LinearLayout>(R.id.organizationSectionFragmentContainer))
                .load(R.layout.shimmer_paragraph_layout)
                .show()
            profileImageSkeletonScreen = Skeleton.bind(findViewById<LinearLayout>(R.id.headerSectionFragmentContainer))
                .load(R.layout.shimmer_image_layout)
                .show()
        } else {
            updatesSkeletonScreen?.hide()
            storySkeletonScreen?.hide()
            givingSkeletonScreen?.hide()
            profileImageSkeletonScreen?.hide()
            organizationSkeleton?.hide()
            latestNewsSkeleton?.hide()
        }
    }



    private fun trackProfileViewAnalytics(profile: BeaconHolder) {
        AnalyticsTrackerHelper(this).measureProfileView(profile.beaconId, profile.name)
    }

    /**
     * Sends the profile-view analytics event and rebuilds the three sections that depend only on
     * the holder, so each new beaconHolder value replaces them.
     */
    override fun render(profile: BeaconHolder) {
        trackProfileViewAnalytics( profile)
        displayHeaderSection(profile)
        displayLatestNewsSection(profile)
        displayStorySection(profile)
    }

    /**
     * Every section uses the same steps: replace the container with a tagged fragment so it can be
     * found by tag later, add the transaction to the back stack, and commit allowing state loss so
     * a commit after onSaveInstanceState does not throw. The section's skeleton is then hidden.
     */
    private fun displayHeaderSection(profile: BeaconHolder) {
        val fragment: Fragment = ProfileHeaderFragment.newInstance(profile)
        supportFragmentManager.beginTransaction()
            .replace(R.id.headerSectionFragmentContainer, fragment, HEADER_SECTION_FRAGMENT_TAG)
            .addToBackStack(HEADER_SECTION_FRAGMENT_TAG)
            .commitAllowingStateLoss()
        profileImageSkeletonScreen?.hide()
    }

    private fun displayOrganizationAndTeamSection(profile: BeaconHolder , team: HolderTeam ) {
        val fragment: Fragment = ProfileOrganizationAndTeamFragment.newInstance(profile, team)
        supportFragmentManager.beginTransaction()
            .replace(R.id.organizationSectionFragmentContainer, fragment, ORGANIZATION_SECTION_FRAGMENT_TAG)
            .addToBackStack(ORGANIZATION_SECTION_FRAGMENT_TAG)
            .commitAllowingStateLoss()

        organizationSkeleton?.hide()
    }

    private fun displayLatestNewsSection(profile: BeaconHolder) {
        val sessionToken = getSessionData().sessionToken
        // The cast requires skills to be an ArrayList at runtime; any other List type throws
        // ClassCastException.
        val skills = profile.skills as ArrayList<Skill>
        val fragment: Fragment = ProfileLatestNewsFragment.newInstance(profile, sessionToken, skills)
        supportFragmentManager.beginTransaction()
            .replace(R.id.latestNewsFragmentContainer, fragment, LATEST_NEWS_SECTION_FRAGMENT_TAG)
            .addToBackStack(LATEST_NEWS_SECTION_FRAGMENT_TAG)
            .commitAllowingStateLoss()
        latestNewsSkeleton?.hide()
    }

    /**
     * Takes the timeline as an argument rather than reading it from the view model; the fragment
     * also receives ProfileViewModel.breakTheIcePhrases.
     */
    fun displayUpdatesSection(profile: BeaconHolder, timeline: ArrayList<TimelineItem>) {
        val fragment: Fragment = ProfileUpdatesFragment.newInstance(profile, timeline, ProfileViewModel.breakTheIcePhrases)
        supportFragmentManager.beginTransaction()
            .replace(R.id.updatedSectionFragmentContainer, fragment, UPDATES_SECTION_FRAGMENT_TAG)
            .addToBackStack(UPDATES_SECTION_FRAGMENT_TAG)
            .commitAllowingStateLoss()
        updatesSkeletonScreen?.hide()
    }

    private fun displayStorySection(profile: BeaconHolder) {
        val description = profile.description
        val skills = profile.skills as ArrayList<Skill>
        val fragment: Fragment = ProfileStoryFragment.newInstance(description, skills, profile)
        supportFragmentManager.beginTransaction()
            .replace(R.id.storySectionFragmentContainer, fragment, STORY_SECTION_FRAGMENT_TAG)
            .addToBackStack(STORY_SECTION_FRAGMENT_TAG)
            .commitAllowingStateLoss()
        storySkeletonScreen?.hide()
    }

    /**
     * A subscription flagged as non-existent gets the recurring-giving fragment; an existing one
     * gets the one-time fragment with the subscription passed along. The default amount comes from
     * a fresh UserSessionData, not the cached one.
     */
    fun displayGivingSection(profile: BeaconHolder, subscription: PaymentSubscription  ) {
        val defaultAmount = UserSessionData(this).defaultAmount
        val fragment :ProfileGivingFragment = if (subscription.isNonExistentSubscription) ProfileRecurringGivingFragment.newInstance(defaultAmount, profile)
        else ProfileOnetimeGivingFragment.newInstance(defaultAmount, profile, subscription)
        supportFragmentManager.beginTransaction()
            .replace(R.id.givingSectionFragmentContainer, fragment, GIVING_SECTION_FRAGMENT_TAG)
            .addToBackStack(GIVING_SECTION_FRAGMENT_TAG)
            .commitAllowingStateLoss()
        givingSkeletonScreen?.hide()
    }

    /**
     * Needs a loaded holder; the dialog is kept in a field and shown under the goal-match tag.
     */
    fun showInfoDialog( ) {
        val beaconHolder = getViewModel().beaconHolder.value!!
        goalMatchInfoDialog = GoalMatchInfoDialog(beaconHolder)
        goalMatchInfoDialog!!.show(supportFragmentManager, GOAL_MATCH_INFO_FRAGMENT_TAG)
    }

    override fun onInfoBtnClicked() {
       showInfoDialog()
    }

    override fun onUpdateItemClick(timelineItem: TimelineItem) {
    }

    /**
     * Shows the meet-need sheet for the loaded holder and records the need id for
     * onActivityResult. A null need id throws after the sheet is already showing.
     */
    override fun openMeetNeedFragment(need: Need, position: Int) {
        meetNeedFragment = MeetNeedFragment.newInstance(viewModel!!.beaconHolder.value!!, need)
        if (meetNeedFragment != null) meetNeedFragment!!.show(supportFragmentManager, "MEET_NEED_FRAGMENT")
        goalNeedOrMessageIdToUpdate = need.id!!
    }

    /**
     * Records the need id in the same way, but goes straight to the financial sheet.
     */
    override fun openMeetNeedFinanciallyFragment(need: Need, position: Int) {
        openMeetNeedFinanciallyFragment(viewModel!!.beaconHolder.value!!, need)
        goalNeedOrMessageIdToUpdate = need.id!!
    }

    override fun closeMeetNeedFragment() {
        if (meetNeedFragment != null) meetNeedFragment!!.dismiss()
    }

    /**
     * Dismisses any open meet-need sheet first, so the financial sheet replaces it rather than
     * stacking on it.
     */
    override fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need) {
        closeMeetNeedFragment()
        meetNeedFinanciallyFragment = MeetNeedFinanciallyFragment.newInstance(beaconHolder, need)
        if (meetNeedFinanciallyFragment != null) meetNeedFinanciallyFragment!!.show(supportFragmentManager, "MEET_NEED_FINANCIALLY_FRAGMENT")
    }

    /**
     * Starts chat with request code 1017. This method does not record an id itself, so on return
     * onActivityResult matches the need id stored when a need sheet was last opened.
     */
    override fun messageBeaconHolder(beaconHolder: BeaconHolder, need: Need) {
        AppNavigator.getInstance().goToChatThreadActivity(this, beaconHolder, 1017, need.id!!)
    }

    override fun closeMeetNeedFinanciallyFragment() {
        if (meetNeedFinanciallyFragment != null) meetNeedFinanciallyFragment!!.dismiss()
    }

    /**
     * Starts the need checkout with request code 1012, which onActivityResult matches, then closes
     * the financial sheet.
     */
    override fun submitPaymentRequest(amount: Float, beaconHolder: BeaconHolder, need: Need) {
        AppNavigator.getInstance().goToNeedDonationCheckout( this, beaconHolder, amount, need.id!! ,1012)
        closeMeetNeedFinanciallyFragment()
    }

    /**
     * Opening the stake sheet does not record the goal id; submitGoalStakeRequest does.
     */
    override fun onGoalStakeBtnClicked(profile: BeaconHolder, goalAction: GoalAction) {
        goalStakeFragment = GoalStakeFragment.newInstance(profile, goalAction)
        if (goalStakeFragment != null) goalStakeFragment!!.show(supportFragmentManager, "GOAL_STAKE_FRAGMENT")
    }

    override fun closeGoalStakeFragment() {
        if (goalStakeFragment != null) goalStakeFragment!!.dismiss()
    }

    /**
     * Records the goal id before starting the checkout under RELOAD_PROFILE_REQUEST_CODE, so the
     * result can find the goal.
     */
    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder, goalAction: GoalAction) {
        goalNeedOrMessageIdToUpdate = goalAction.id!!
        AppNavigator.getInstance().goToPendingDonationCheckout(this, beaconHolder, amount, goalAction.id!!, RELOAD_PROFILE_REQUEST_CODE)
       closeGoalStakeFragment()
    }

    override fun backBtnClicked() {
       finish()
    }

    /**
     * Builds the menu from the holder's current state: Send Message always, Join Team only while
     * not subscribed, and Share Profile always.
     */
    override fun optionsBtnClicked() {
        val options: MutableList<String> = ArrayList()
        options.add(HEADER_SEND_MESSAGE_ITEM)
        val beaconHolder = getViewModel().beaconHolder.value!!
        if (!beaconHolder.subscribed) options.add(HEADER_JOIN_TEAM_ITEM)
        options.add(HEADER_SHARE_PROFILE_ITEM)
        val optionArray = options.toTypedArray()
        val builder = AlertDialog.Builder(this)
        // The choice is matched by label rather than by position because dropping Join Team shifts
        // the indexes: for a subscribed holder, index 1 is Share Profile.
        builder.setItems(optionArray) { di: DialogInterface, i: Int ->
            val selectedItem = optionArray[i].toString()
            when (selectedItem) {
                HEADER_SEND_MESSAGE_ITEM -> openNewMessagePage()
                HEADER_JOIN_TEAM_ITEM -> joinTeam()
                HEADER_SHARE_PROFILE_ITEM -> {
                    shareProfile()
                    di.dismiss()
                }
            }
        }
        builder.setNeutralButton("Cancel") { dialog: DialogInterface, id: Int -> dialog.cancel() }
        builder.show()
    }

    private fun openNewMessagePage() {
        AppNavigator.getInstance().goToChatThreadActivity(this, getViewModel().beaconHolder.value!!)
    }

    /**
     * Asks the view model to follow the holder, then observes isFollowingBeaconHolder and shows
     * the joined toast when it is true. LiveData also delivers a value that is already set when
     * observing starts.
     */
    private fun joinTeam() {
        val viewModel = getViewModel()
        viewModel.followBeaconHolder(getViewModel().beaconHolder!!.value!!)
        getViewModel().isFollowingBeaconHolder.observe(this, Observer { isFollowingTeam : Boolean ->
            if (isFollowingTeam) this.toastTeamJoined()
        })
    }

    /**
     * Inflates a custom layout into a short toast centred on the screen.
     */
    private fun toastTeamJoined() {
        val layout = this.layoutInflater.inflate(R.layout.custom_toast_dialog_newsfeed_v2_join_team, null)
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    private fun shareProfile() {
        AppNavigator.getInstance().shareProfile(this, getViewModel().beaconHolder.value!!)
    }

    /**
     * Either dialog may never have been created, so each is dismissed only if its field is set.
     */
    override fun closeDialogs() {
        if (subscriptionManagementDialog != null) subscriptionManagementDialog!!.dismiss()
        if (cancelSubscriptionDialog != null) cancelSubscriptionDialog!!.dismiss()
    }

    /**
     * Needs a loaded holder; the checkout receives the negation of isOneTimeDonation.
     */
    override fun goToCheckout(donation: Float, isOneTimeDonation: Boolean) {
        val beaconHolder = getViewModel().beaconHolder.value!!
        AppNavigator.getInstance().goToCheckout(this, beaconHolder, donation, !isOneTimeDonation, null )
    }

    /**
     * Needs both a loaded holder and a subscription value. The sheet is kept in its field so the
     * cancel flow can dismiss it and show it again.
     */
    override fun openSubscriptionDetails() {
        val beaconHolder = getViewModel().beaconHolder.value!!
        val subscription = getViewModel().paymentSubscription.value!!

        subscriptionManagementDialog = RecurringBottomSheetDialogFragment.newInstance(beaconHolder, subscription)
        subscriptionManagementDialog!!.show(supportFragmentManager, RECURRING_GIVING_MODAL_FRAGMENT_TAG)
    }

    /**
     * Requires both dialogs to exist, which holds when the call comes from the confirmation opened
     * by onSubscriptionCancelation. The toast appears before the view model is asked to cancel.
     */
    override fun cancelButtonClicked(subscription: PaymentSubscription) {
        Toast.makeText(this, "Subscription Canceled", Toast.LENGTH_LONG).show()
        subscriptionManagementDialog!!.dismiss()
        cancelSubscriptionDialog!!.dismiss()
        getViewModel().cancelSubscription(subscription)
    }

    /**
     * Opens the confirmation under the same tag as the management sheet, sets this activity as its
     * listener, then dismisses the management sheet. The sheet stays in its field so
     * dismissCancelSubscriptionDialog can show it again.
     */
    override fun onSubscriptionCancelation(subscription: PaymentSubscription ) {
        val firstName = viewModel!!.beaconHolder.value!!.firstName
        cancelSubscriptionDialog = SubscriptionDeleteConfirmationDialog.newInstance(firstName, subscription)
        cancelSubscriptionDialog!!.setListener(this)
        cancelSubscriptionDialog!!.show(supportFragmentManager, RECURRING_GIVING_MODAL_FRAGMENT_TAG)
        subscriptionManagementDialog!!.dismiss()
    }

    /**
     * The toast is shown before the view model applies the change.
     */
    override fun onMonthtyDonationChange( subscription: PaymentSubscription ) {
        Toast.makeText(this, "Subscription Updated", Toast.LENGTH_LONG).show()
        getViewModel().changeMonthlyGiving(subscription)
    }

    /**
     * Backs out of cancelling by closing the confirmation and showing the kept management sheet
     * again.
     */
    override fun dismissCancelSubscriptionDialog() {
        cancelSubscriptionDialog!!.dismiss()
        subscriptionManagementDialog!!.show(supportFragmentManager, RECURRING_GIVING_MODAL_FRAGMENT_TAG)
    }

    /**
     * Finishes directly rather than popping the fragment back stack, so one press leaves the
     * profile and the section back-stack entries are never popped.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The three reload branches exclude each other by request code. Each needs the latest-news
     * fragment present under its tag and, for the payment branches, a result intent with extras.
     * The matched item gets a placeholder appended and its row is redrawn with notifyItemChanged,
     * which requires adapter positions to equal list indices.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Goal-stake checkout result: the placeholder pending payment goes into the matching
        // goal's pendingPayments, and its noRewardedGoalRecyclerView row is redrawn.
        if (requestCode == RELOAD_PROFILE_REQUEST_CODE && resultCode == RELOAD_PROFILE_RESULT_CODE) {
            val payment = data!!.extras!!.getParcelable<Payment>("COMPLETED_PAYMENT")
            val fragment = supportFragmentManager.findFragmentByTag(LATEST_NEWS_SECTION_FRAGMENT_TAG) as ProfileLatestNewsFragment
            val goals = fragment.goalActions!!
            for (i in goals.indices) {
                val goal = goals[i]
                if (goal.id != null && goal.id == goalNeedOrMessageIdToUpdate) {
                    goal.relations.pendingPayments.add(populateTempGoalPayment(payment!!))
                    val goalRecycler = fragment.view!!.findViewById<RecyclerView>(R.id.noRewardedGoalRecyclerView)
                    val adapter = goalRecycler.adapter
                    if (adapter != null) adapter.notifyItemChanged(i)
                }
            }
        } else if (requestCode == 1012 && resultCode == RELOAD_PROFILE_RESULT_CODE) {
            // Need checkout result from request 1012: a placeholder donation goes into the
            // matching need, and its needsRecyclerView row is redrawn.
            val payment = data!!.extras!!.getParcelable<Payment>("COMPLETED_PAYMENT")
            val fragment = supportFragmentManager.findFragmentByTag(LATEST_NEWS_SECTION_FRAGMENT_TAG) as ProfileLatestNewsFragment
            val needs = fragment.needs!!
            for (i in needs.indices) {
                val need = needs[i]
                if (need.id != null && need.id == goalNeedOrMessageIdToUpdate) {
                    val donations = need.relations.donations
                    donations.add(populateTempNeedPayment(payment!!))
                    val goalRecycler = fragment.view!!.findViewById<RecyclerView>(R.id.needsRecyclerView)
                    val adapter = goalRecycler.adapter
                    if (adapter != null) adapter.notifyItemChanged(i)
                }
            }
        } else if (requestCode == 1017 && resultCode == ChatThreadActivity.CHAT_THREAD_ACTIVITY_RESULT_CODE) {
            // Chat result from request 1017: a placeholder encouragement from the current user
            // goes into the matching need.
            val fragment = supportFragmentManager.findFragmentByTag(LATEST_NEWS_SECTION_FRAGMENT_TAG) as ProfileLatestNewsFragment
            val needs = fragment.needs!!
            for (i in needs.indices) {
                val need = needs[i]
                if (need.id != null && need.id == goalNeedOrMessageIdToUpdate) {
                    need.relations.encouragements.add(populateTempMessage())
                    val goalRecycler = fragment.view!!.findViewById<RecyclerView>(R.id.needsRecyclerView)
                    val adapter = goalRecycler.adapter
                    if (adapter != null) adapter.notifyItemChanged(i)
                }
            }
        }
        // Sets subscribed on the cached holder so the options menu stops offering Join Team. No
        // new value is posted, so observers do not rerun.
        if (requestCode == 1120 && resultCode == TeamChatActivity.JOIN_TEAM_RESULT_CODE) {
            viewModel!!.beaconHolder.value!!.subscribed = true
        }
    }

    /**
     * Builds a local pending payment that is shown until a reload: an empty payment method
     * carrying the user id, the amount parsed from the payment text, and transaction id "temp".
     */
    private fun populateTempGoalPayment(payment: Payment): PendingPayment {
        val paymentMethod = PaymentMethod("", "", "", "")
        val tempPayment = Payment()
        val pendingPayment = PendingPayment()
        pendingPayment.paymentMethod = paymentMethod
        pendingPayment.paymentMethod.userId = userSessionData!!.userID
        // Takes the text after the first "$": "$25.50" splits into ["", "25.50"], which gives
        // 25.5f. Text without a "$" has no index 1 and throws.
        val rawAmount = payment.amount.split("$")
        pendingPayment.amount = java.lang.Float.valueOf(rawAmount[1])
        pendingPayment.payment = tempPayment
        pendingPayment.payment.transactionId = "temp"
        return pendingPayment
    }

    /**
     * Placeholder encouragement that carries only the current user's id.
     */
    private fun populateTempMessage(): Encouragement {
        val userID = userSessionData!!.userID
        return Encouragement(userID)
    }

    /**
     * Placeholder need donation: the first two amount fields both hold the paid amount as a double
     * and the other two are zero. It uses fixed ids, the current time and "temp" as its
     * transaction marker.
     */
    private fun populateTempNeedPayment(payment: Payment): NewsfeedNeedPayment {
        val amount = NewsfeedTransactionAmount(payment.amountAsDouble, payment.amountAsDouble, 0.0, 0.0)
        val userID = userSessionData!!.userID
        val seekerID = -999
        val time = java.util.Date()
        val newsfeedItemId = -1
        return NewsfeedNeedPayment(9999, userID, seekerID, "", time, "temp", amount, newsfeedItemId)
    }

    /**
     * Ignores teamChat and always returns the view model's single favor LiveData.
     */
    override fun getFavorsObservable(teamChat: String): MutableLiveData<FavorWrapper> {
        return getViewModel().favorWrapperForTeamChat
    }

    /**
     * Changes the current value in place without setValue, so observers are not notified; a null
     * value throws.
     */
    override fun updateStatusCompleted() {
        getViewModel().favorWrapperForTeamChat.value!!.shouldReturnFavor = false
    }

    override fun openOrgDialog(organization: Organization, isHidden: Boolean ) {
        val firstName = viewModel!!.beaconHolder.value!!.firstName
        OrganizationInfoDialog.getInstance(organization, firstName).show(supportFragmentManager, ORGANIZATION_INFO_FRAGMENT_TAG)
    }

    /**
     * Opens the team page with request code 1120, which onActivityResult checks against
     * JOIN_TEAM_RESULT_CODE.
     */
    override fun openTeamPage(team: HolderTeam) {
        AppNavigator.getInstance().goToTeamChatActivityFromProfile(this, viewModel!!.beaconHolder.value!!, team, 1120)
    }

    override fun renderDependencies(profile: BeaconHolder, timeline: List<TimelineItem>, encouragements: List<Encouragement>) {
    }

    /**
     * Created on first use and cached. The first call in onCreate fills it, and the temp builders
     * rely on that.
     */
    fun getSessionData(): UserSessionData {
        if (userSessionData == null) userSessionData = UserSessionData(this)
        return userSessionData!!
    }

    companion object {
        /**
         * The request code of the goal-stake checkout that submitGoalStakeRequest starts and
         * onActivityResult matches.
         */
        const val RELOAD_PROFILE_REQUEST_CODE = 1010
        /**
         * Result code expected from both the goal-stake checkout and the request-1012 need
         * checkout before the latest-news lists are updated.
         */
        const val RELOAD_PROFILE_RESULT_CODE = 1011
        private const val STORY_SECTION_FRAGMENT_TAG = "STORY_SECTION_FRAGMENT_TAG"
        private const val UPDATES_SECTION_FRAGMENT_TAG = "UPDATES_SECTION_FRAGMENT_TAG"
        private const val GIVING_SECTION_FRAGMENT_TAG = "GIVING_SECTION_FRAGMENT_TAG"
        private const val RECURRING_GIVING_MODAL_FRAGMENT_TAG = "RECURRING_GIVING_MODAL_FRAGMENT_TAG"
        private const val HEADER_SECTION_FRAGMENT_TAG = "HEADER_SECTION_FRAGMENT_TAG"
        private const val ORGANIZATION_SECTION_FRAGMENT_TAG = "ORGANIZATION_SECTION_FRAGMENT_TAG"
        private const val LATEST_NEWS_SECTION_FRAGMENT_TAG = "LATEST_NEWS_SECTION_FRAGMENT_TAG"
        private const val HEADER_SEND_MESSAGE_ITEM = "Send Message"
        private const val HEADER_JOIN_TEAM_ITEM = "Join Team"
        private const val HEADER_SHARE_PROFILE_ITEM = "Share Profile"
        private const val ORGANIZATION_INFO_FRAGMENT_TAG = "ORGANIZATION_INFO_FRAGMENT_TAG"
        private const val GOAL_MATCH_INFO_FRAGMENT_TAG = "STIPPEND_FRAGMENT_TAG"
    }
}
