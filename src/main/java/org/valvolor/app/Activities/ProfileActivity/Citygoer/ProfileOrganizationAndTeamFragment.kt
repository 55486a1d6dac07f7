/*
 * Shows a profile's "favors" card for one holder and runs the flows that come from it. newInstance
 * stores the holder and team in the arguments, and onCreate reads them back. onAttach requires the
 * host Activity to be an OrgSectionListener; that host supplies the favor data and is told when an
 * action completes. The card shows one of three things: the largest unfulfilled need, a one-time
 * goal, or a default text. Taps open bottom sheets, or the chat screen, through AppNavigator with
 * request codes 1010, 1012, 1017 and 1019, and onActivityResult matches those codes to switch the
 * card to its completed state.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragmentListener
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.TeamChatActivity.GeneralDonationFragment
import org.valvolor.app.Activities.TeamChatActivity.TeamChatHeaderFragment
import org.valvolor.app.R

/**
 * Argument keys shared by newInstance and onCreate, so both must use the same constants.
 */
private const val BEACON_HOLDER = "BEACON_HOLDER"
private const val HOLDER_TEAM = "HOLDER_TEAM"
private const val TEAM_CHAT_HEADER_FRAGMENT_TAG = "TEAM_CHAT_HEADER_FRAGMENT_TAG"

class ProfileOrganizationAndTeamFragment : Fragment(), GoalStakeFragment.GoalStakeFragmentListener, MeetNeedFinanciallyFragmentListener, GeneralDonationFragment.GeneralDonationFragmentListener {

    /**
     * Set in onCreate; its beaconId selects the favor data, its firstName fills every description,
     * and it is passed to each sheet and checkout.
     */
    internal lateinit var holder: BeaconHolder
    private lateinit var team: HolderTeam
    /**
     * Assigned in onAttach, which runs before onCreate and onViewCreated, so setUpFavorsCard can
     * use it.
     */
    private lateinit var listener: OrgSectionListener
    /**
     * Each field holds the most recently shown sheet of its kind, and the matching close callback
     * dismisses it; a new open replaces the reference.
     */
    var goalStakeFragment: GoalStakeFragment? = null
    var meetNeedFinanciallyFragment: MeetNeedFinanciallyFragment? = null
    var generalDonationFragment: GeneralDonationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be built through newInstance; missing arguments or either parcelable
        // throws here.
        arguments!!.let {
            holder = it.getParcelable(BEACON_HOLDER)!!
            team = it.getParcelable(HOLDER_TEAM)!!
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails attachment with a RuntimeException if the host does not implement the callbacks
        // this fragment relies on.
        if (context is OrgSectionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OrgSectionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_organization_and_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use requireView, so they must run here, after the view exists, and not in
        // onCreate.
        setFonts()
        setUpFavorsCard()
    }

    // Shows the unfulfilled Need with the largest amount, else a one-time goal, else a default description.
    private fun setUpFavorsCard() {
        // The LiveData comes from the host, keyed by the holder's beaconId.
        val observable = listener.getFavorsObservable(holder.beaconId)
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed; each
        // new value re-renders the card, and null values are ignored.
        observable.observe(viewLifecycleOwner, Observer { favorWrapper ->
            if (favorWrapper != null) {
                if (favorWrapper.favor?.unfulfilledNeeds != null && favorWrapper.favor?.unfulfilledNeeds!!.isNotEmpty()) {
                    requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).text = "give"
                    // Sorts the wrapper's own list in place, largest amount first; needs with
                    // amounts 10 and 40 put the 40 need on the card.
                    val listOfNeedsOrderedByAmount = sortNeedsByAmount(favorWrapper.favor?.unfulfilledNeeds!!)
                    val needToDisplay = listOfNeedsOrderedByAmount[0]

                    // Because the list is sorted descending, a top need with a missing or
                    // non-positive amount means no need has a positive amount, so the text without
                    // a sum is used.
                    if (needToDisplay.amount == null || needToDisplay.amount!! <= 0) {
                        formatNonFinancialNeed(needToDisplay)
                    } else {
                        formatFinancialNeed(needToDisplay)
                    }

                    // LiveData delivers values only once the view lifecycle is started, after
                    // setupClickListeners has run, so these listeners replace the general-donation
                    // ones for the donate controls.
                    requireView().findViewById<IconTextView>(R.id.profileFavorsDonateIcon).setOnClickListener() {
                        openMeetNeedFinanciallyFragment(needToDisplay)
                    }
                    requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).setOnClickListener { openMeetNeedFinanciallyFragment(needToDisplay) }

                } else if (favorWrapper.favor?.goalStakes != null && favorWrapper.favor?.goalStakes!!.isNotEmpty() && determineIfGoalActionIsOneTime(favorWrapper.favor?.goalStakes!!) != null) {
                    formatGoal(favorWrapper)
                } else {
                    // Fallback when there is neither a need nor a usable goal; the donate controls
                    // keep the general-donation listeners.
                    val defaultDescriptionWithFirstName = resources.getString(R.string.default_favor)
                    requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).text = String.format(defaultDescriptionWithFirstName, holder.firstName.capitalize())
                }
                // Runs for all three branches so that whichever text was set gets collapsed if it
                // is long.
                truncateDescriptionLogic()
            }
        })
        // Sets the default actions: message opens the chat, and donate opens the general donation
        // sheet until a favor branch overrides it.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        requireView().findViewById<IconTextView>(R.id.profileFavorsMessageIcon).setOnClickListener { messageHolder(holder) }
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsMessageText).setOnClickListener { messageHolder(holder) }
        requireView().findViewById<IconTextView>(R.id.profileFavorsDonateIcon).setOnClickListener { openGeneralDonationFragment() }
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).setOnClickListener { openGeneralDonationFragment() }
    }

    internal fun truncateDescriptionLogic() {
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).post(Runnable { // will be called only after it is laid out.
            val lineCount = requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).lineCount
            // Text of 4 or more lines is cut to 3 with an ending ellipsis and a read-more link;
            // text of 3 or fewer lines is left as is.
            if (lineCount > 3) {
                requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).maxLines = 3
                requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).ellipsize = TextUtils.TruncateAt.END
                requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorTapToReadMore).visibility = View.VISIBLE
                requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorTapToReadMore).setOnClickListener { tapToReadMore() }
            }
        })
    }

    /**
     * Precondition: favor.goalStakes is non-null and holds a "one_time" action, otherwise the !!
     * calls throw.
     */
    internal fun formatGoal(favorWrapper: FavorWrapper) {
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).text = "add bonus"
        val goalActionToDisplay =
            determineIfGoalActionIsOneTime(favorWrapper.favor?.goalStakes!!)
        val defaultDescriptionWithFirstNameAndGoal = resources.getString(R.string.goal_bonus_favor)
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).text = String.format(defaultDescriptionWithFirstNameAndGoal, holder.firstName.capitalize(), goalActionToDisplay!!.description)

        // Adds 15dp of right padding to the donate controls; at density 2.0 that is 30px.
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).setPadding(0,0,dpToPx(15),0)
        requireView().findViewById<IconTextView>(R.id.profileFavorsDonateIcon).setPadding(0,0,dpToPx(15),0)
        // The same goal action chosen for the text is passed to the stake sheet.
        requireView().findViewById<IconTextView>(R.id.profileFavorsDonateIcon).setOnClickListener { openGoalDonateFragment(goalActionToDisplay) }
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).setOnClickListener { openGoalDonateFragment(goalActionToDisplay) }
    }

    internal fun formatNonFinancialNeed(needToDisplay: Need) {
        val defaultDescriptionWithFirstNameAndNonFinancialNeed = resources.getString(R.string.non_financial_need_favor)
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).text = String.format(defaultDescriptionWithFirstNameAndNonFinancialNeed, holder.firstName.capitalize(), needToDisplay.description)
    }

    internal fun formatFinancialNeed(needToDisplay: Need) {
        val defaultDescriptionWithFirstNameAndFinancialNeed = resources.getString(R.string.financial_need_favor)
        // The amount is truncated to an Int for the text, so 49.99 shows as 49.
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).text = String.format(defaultDescriptionWithFirstNameAndFinancialNeed, holder.firstName.capitalize(), needToDisplay.amount!!.toInt(), needToDisplay.description)
    }

    /**
     * Orders by amount, largest first: amounts 20, 50, 5 become 50, 20, 5. The list is sorted in
     * place and the same instance is returned. A missing amount counts as 0.
     */
    internal fun sortNeedsByAmount(listOfNeeds: MutableList<Need>): MutableList<Need> {
        // The comparator returns 1 when the first amount is smaller, which reverses natural order;
        // ties return 0 and keep their order, because the sort is stable.
        listOfNeeds.sortWith { item1, item2 ->
            when {
                (item1.amount ?: 0f) < (item2.amount ?: 0f) -> {
                    1
                }
                (item1.amount ?: 0f) == (item2.amount ?: 0f) -> {
                    0
                }
                else -> {
                    -1
                }
            }
        }
        return listOfNeeds
    }

    // Returns the first one-time goal action, or null if there is none.
    internal fun determineIfGoalActionIsOneTime(goalActionsList: List<GoalAction>): GoalAction? {
        for (action in goalActionsList) {
            // Matches the exact, case-sensitive string; the first match wins, even if later
            // actions also match.
            if (action.actionType == "one_time")
                return action
        }
        return null
    }


    /**
     * Convert dp size to px - to set button padding
     *
     * @param dp is the size in dp of the view you want to convert
     * @return the converted px size as int
     */
    private fun dpToPx(dp: Int): Int {
        // The result is truncated: 15dp at density 2.625 gives 39.375, returned as 39.
        val density = resources.displayMetrics.density
        return (dp.toFloat() * density).toInt()
    }

    /**
     * Undoes truncateDescriptionLogic: it hides the link, removes the ellipsis and raises the cap
     * to 50 lines.
     */
    internal fun tapToReadMore() {
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorTapToReadMore).visibility = View.GONE
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).maxLines = 50
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorDescription).ellipsize = null
    }

    /**
     * Applies the same weight to all four icon views of the card.
     */
    private fun setFonts() {
        // Set font weight for all IconTextViews
        requireView().findViewById<IconTextView>(R.id.profileFavorsDonateIcon).setFontWeight(1)
        requireView().findViewById<IconTextView>(R.id.profileFavorsMessageIcon).setFontWeight(1)
        requireView().findViewById<IconTextView>(R.id.profileFavorsTitleIcon).setFontWeight(1)
        requireView().findViewById<IconTextView>(R.id.profileFavorsCheckmarkIcon).setFontWeight(1)
    }

    // Bottom sheet flow initiation
    internal fun openMeetNeedFinanciallyFragment(need: Need) {
        // Shown on the child fragment manager, so the sheet can call back into this fragment
        // through MeetNeedFinanciallyFragmentListener.
        meetNeedFinanciallyFragment = MeetNeedFinanciallyFragment.newInstance(holder, need)
        meetNeedFinanciallyFragment?.show(childFragmentManager, "MEET_NEED_FINANCIALLY_FRAGMENT")
    }

    private fun messageHolder(beaconHolder: BeaconHolder) {
        // Request code 1017 is matched in onActivityResult to detect a sent message.
        AppNavigator.getInstance().goToChatThreadActivityFromFragment(this, beaconHolder, 1017)
    }

    private fun openGoalDonateFragment(goalActionToDisplay: GoalAction?) {
        // formatGoal only passes an action it has already checked is non-null.
        goalStakeFragment = GoalStakeFragment.newInstance(holder, goalActionToDisplay!!)
        goalStakeFragment?.show(childFragmentManager, "GOAL_STAKE_FRAGMENT")
    }

    private fun openGeneralDonationFragment() {
        generalDonationFragment = GeneralDonationFragment.newInstance(holder)
        generalDonationFragment?.show(childFragmentManager, "GENERAL_DONATION_FRAGMENT")
    }

    override fun closeGoalStakeFragment() {
        // Requires that a goal sheet was opened first, because the reference is forced non-null.
        goalStakeFragment!!.dismiss()
    }

    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder, goalAction: GoalAction) {
        // Starts checkout with the goal action's id and code 1010, then closes the sheet.
        AppNavigator.getInstance().goToNeedDonationCheckoutFromNewsFeed(this, beaconHolder, amount, goalAction.id, 1010)
        closeGoalStakeFragment()
    }

    override fun closeMeetNeedFinanciallyFragment() {
        meetNeedFinanciallyFragment?.dismiss()
    }

    override fun submitPaymentRequest(amount: Float, beaconHolder: BeaconHolder, need: Need) {
        // Starts checkout with the need's id and code 1012; a completed result is confirmed as
        // "given".
        AppNavigator.getInstance().goToNeedDonationCheckoutFromNewsfeed(this, beaconHolder, amount, need.id, 1012)
        closeMeetNeedFinanciallyFragment()
    }

    override fun closeGeneralDonationFragment() {
        generalDonationFragment?.dismiss()
    }

    override fun submitGeneralDonation(amount: Float, beaconHolder: BeaconHolder) {
        // Passes -1 in the id position and code 1019; a completed result is confirmed as
        // "donated".
        AppNavigator.getInstance().goToNeedDonationCheckoutFromNewsFeed(this, beaconHolder, amount, -1, 1019)
        closeGeneralDonationFragment()

    }

    /**
     * Replaces the donate and message actions with a checkmark and confirmation text, whose
     * wording each caller in onActivityResult sets.
     */
    private fun formatFavorsCardToShowCompletedStatus() {
        requireView().findViewById<IconTextView>(R.id.profileFavorsDonateIcon).visibility = View.GONE
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsDonateText).visibility = View.GONE
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsMessageText).visibility = View.GONE
        requireView().findViewById<IconTextView>(R.id.profileFavorsMessageIcon).visibility = View.GONE
        requireView().findViewById<IconTextView>(R.id.profileFavorsCheckmarkIcon).visibility = View.VISIBLE
        requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsConfirmedText).visibility = View.VISIBLE
    }

    /**
     * Result code 1011 marks a completed payment for codes 1010, 1012 and 1019; each branch reads
     * the Payment from the "COMPLETED_PAYMENT" extra, and any other code pair leaves the card
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1010 && resultCode == 1011) {
            // Throws if the result has no data, no extras or no payment.
            val completedPayment = data!!.extras!!.getParcelable<Payment>("COMPLETED_PAYMENT")
            formatFavorsCardToShowCompletedStatus()
            requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsConfirmedText).text = "${completedPayment!!.amount} bonus added"
            listener.updateStatusCompleted()
        }
        if (requestCode == 1012 && resultCode == 1011) {
            val completedPayment = data!!.extras!!.getParcelable<Payment>("COMPLETED_PAYMENT")
            formatFavorsCardToShowCompletedStatus()
            requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsConfirmedText).text = "${completedPayment!!.amount} given"
            listener.updateStatusCompleted()
        }
        if (requestCode == 1017 && resultCode == ChatThreadActivity.CHAT_THREAD_ACTIVITY_RESULT_CODE) {
            val resultMap = data?.extras
            // The chat screen reports a sent message as a boolean under the holder's beaconId; a
            // missing key reads as false, and the card stays unchanged.
            if (resultMap!!.getBoolean(holder.beaconId)) {
                formatFavorsCardToShowCompletedStatus()
                requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsConfirmedText).text = "message sent"
                listener.updateStatusCompleted()
            }
        }
        if (requestCode == 1019 && resultCode == 1011) {
            val completedPayment = data!!.extras!!.getParcelable<Payment>("COMPLETED_PAYMENT")
            formatFavorsCardToShowCompletedStatus()
            requireView().findViewById<TextViewWithTypeface>(R.id.profileFavorsConfirmedText).text = "${completedPayment!!.amount} donated"
            listener.updateStatusCompleted()
        }
    }

    /**
     * Implemented by the host Activity, which also has to meet the team chat header's listener
     * contract.
     */
    interface OrgSectionListener : TeamChatHeaderFragment.TeamChatHeaderFragmentListener {
        /**
         * Called with holder.beaconId; the returned LiveData drives what the favors card shows.
         */
        fun getFavorsObservable(teamChat: String): MutableLiveData<FavorWrapper>
        /**
         * Called after each completed payment or sent message, once the card is in its completed
         * state.
         */
        fun updateStatusCompleted()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param holder Holder for this org.
         * @param team Team for this org.
         * @return A new instance of fragment [ProfileOrganizationAndTeamFragment].
         */
        @JvmStatic
        fun newInstance(holder: BeaconHolder, team: HolderTeam) =
            ProfileOrganizationAndTeamFragment().apply {
                // These keys are the ones onCreate reads, and both values are required there.
                arguments = Bundle().apply {
                    putParcelable(BEACON_HOLDER, holder)
                    putParcelable(HOLDER_TEAM, team)
                }
            }
    }
}
