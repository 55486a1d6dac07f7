/*
 * Hosts the three-page giving history screen and routes the pages' callbacks into one shared view
 * model and a set of dialogs. onCreate builds the view model from the session data, subscribes to
 * its error and loading LiveData, then wires the tabbed ViewPager2 and the back button. Cancelling
 * a subscription runs from the edit bottom sheet to a confirmation dialog to
 * viewModel.cancelSubscription; backing out of the confirmation reopens the edit sheet. Goal stake
 * checkout is started for a result, and a matching result reloads the unsettled pending payments.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.api.Models.PendingPayment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.GoalMatchInfoDialog
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory.DonationHistoryFragment
import org.valvolor.app.Activities.GivingHistoryActivity.GoalMatching.GoalMatchingFragment
import org.valvolor.app.Activities.GivingHistoryActivity.MonthlyGiving.MonthlyGivingFragment
import org.valvolor.app.Activities.ProfileActivity.Citygoer.RecurringBottomSheetDialogFragment
import org.valvolor.app.Activities.ProfileActivity.Citygoer.SubscriptionDeleteConfirmationDialog
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

/**
 * @see [GivingHistoryRepository]
 *
 * */
class GivingHistoryActivity : BaseActivity(), RecurringBottomSheetDialogFragment.RecurringGivingModalListener,
    SubscriptionDeleteConfirmationDialog.OnCancelButtonClicked, DonationHistoryFragment.DonationHistoryFragmentListener,
    GoalMatchingFragment.GoalMatchingFragmentListener, MonthlyGivingFragment.MonthlyGivingFragmentListener, GoalStakeFragment.GoalStakeFragmentListener {

    /**
     * Created in setupViewModel; it is lateinit, so reading it earlier in onCreate throws.
     */
    lateinit var userSessionData: UserSessionData
    /**
     * Set only by openEditDonationFragment; it is null after the activity is recreated, so
     * onSubscriptionCancelation takes the name from the restored edit sheet.
     */
    private var subscriptionBeingEdited: Pair<PaymentSubscription, BeaconHolder>? = null

    private lateinit var backButton: IconTextView
    private lateinit var viewPager: ViewPager2

    /**
     * Both this dialog and the edit sheet are shown under EDIT_SUBSCRIPTION_FRAGMENT_TAG.
     */
    private var cancelSubscriptionDialog: SubscriptionDeleteConfirmationDialog? = null
    private var subscriptionManagementDialog: RecurringBottomSheetDialogFragment? = null

    /**
     * Null until openGoalMatchingReactivate runs; it is kept so closeGoalStakeFragment can dismiss
     * the same sheet.
     */
    private var goalStakeFragment: GoalStakeFragment? = null

    private lateinit var viewModel: GivingHistoryViewModel
    private lateinit var tabLayout: TabLayout


    /**
     * setupViewModel must run first, because startListeningToViewModel and getViewModel read the
     * lateinit viewModel and throw if it is unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giving_history)
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right)

        setupViewModel()
        startListeningToViewModel()
        setupViewPager()
        setupNavBar()
    }


    /**
     * ViewModelProviders.of returns the existing instance after a configuration change, yet
     * loadData is still called on every onCreate.
     */
    private fun setupViewModel() {
        userSessionData = UserSessionData(this)
        val repo = GivingHistoryRepository(
            userSessionData.userData,
            userSessionData.currentCitySubdomain
        )
        val factory = GivingHistoryViewModelFactory(userSessionData.userData, repo)
        viewModel = ViewModelProviders.of(this, factory).get(GivingHistoryViewModel::class.java)
        viewModel.loadData()
    }


    private fun startListeningToViewModel() {
        // Every error value emitted is handed to showErrorDialog.
        viewModel.error.observe(this, Observer { e -> showErrorDialog(e) })
        // The emitted value is ignored: on each change the loading dialog is shown unless
        // flagSubsetCompleted reports true for the edit, cancel and goal matching flags.
        viewModel.loadingStatus.observe(
            this,
            Observer { showLoadingDialog(!viewModel.flagSubsetCompleted(arrayListOf("EDIT_PAYMENT_SUBSCRIPTIONS", "CANCEL_PAYMENT_SUBSCRIPTIONS", "CANCEL_GOAL_MATCHING"))) })
    }


    private fun setupViewPager() {
        viewPager = findViewById(R.id.giving_history_view_pager)
        val pageAdapter = GivingHistoryAdapter(this)
        viewPager.adapter = pageAdapter
        // With swiping disabled, pages change only through the tabs.
        viewPager.isUserInputEnabled = false

        tabLayout = findViewById(R.id.giving_history_tabs)
        // The mediator calls this block once per position. Each tab gets a freshly inflated custom
        // view whose label repeats the title from pageAdapter.getTitles, so tab order follows the
        // adapter's TABS.
        TabLayoutMediator(
            tabLayout, viewPager
        ) { tab, position ->
            val customTabLayout = LayoutInflater.from(this)
                .inflate(R.layout.item_giving_history_custom_tab_layout, null)
            tab.customView = customTabLayout

            tab.text = pageAdapter.getTitles(position)

            val tabTextView = customTabLayout.findViewById<TextView>(R.id.giving_history_tab_layout_label)
            tabTextView.text = pageAdapter.getTitles(position)
            Fonts.apply(this, tabTextView, "manrope-regular.otf")
        }.attach()
    }


    private fun setupNavBar() {
        backButton = findViewById(R.id.giving_history_exit_icon)
        backButton.setOnClickListener {
            closeNav()
        }
    }


    private fun closeNav() {
        finish()
    }


    /**
     * Observers were bound with this activity as owner; they are detached explicitly as well.
     */
    override fun onDestroy() {
        super.onDestroy()

        viewModel.error.removeObservers(this)
        viewModel.loadingStatus.removeObservers(this)
    }


    companion object {
        const val EDIT_SUBSCRIPTION_FRAGMENT_TAG = "EDIT_SUBSCRIPTION_FRAGMENT_TAG"
        const val GOAL_MATCHING_INFO_FRAGMENT_TAG = "GOAL_MATCHING_INFO_FRAGMENT_TAG"

        /**
         * Passed to checkout in submitGoalStakeRequest; onActivityResult acts only when this
         * request code comes back.
         */
        const val RELOAD_PENDING_PAYMENTS_REQUEST_CODE = 1010
        const val RELOAD_PENDING_PAYMENTS_RESULT_CODE = 1011
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both codes must match. For example, 1010 with 1011 reloads the pending payments, while
        // 1010 with any other result code leaves the list as it is.
        if (requestCode == RELOAD_PENDING_PAYMENTS_REQUEST_CODE && resultCode == RELOAD_PENDING_PAYMENTS_RESULT_CODE) {
            viewModel.loadUnsettledPendingPayments()
        }
    }

    override fun getViewModel(): GivingHistoryViewModel {
        return viewModel
    }

    override fun loadNextDonationHistoryPage() {
        viewModel.loadUserPaymentHistory(true)
    }

    override fun openDonationReceipt(payment: Payment) {
        AppNavigator.getInstance().goToReceiptActivity(this, payment, "DONATION_PAYMENT", false)
    }

    /**
     * The dialog is given only the BeaconHolder; the pending payment in the pair is not passed on.
     */
    override fun openGoalMatchingInfo(paymentData: Pair<PendingPayment, BeaconHolder>) {
        GoalMatchInfoDialog(paymentData.second).show(supportFragmentManager, GOAL_MATCHING_INFO_FRAGMENT_TAG)
    }

    override fun openGoalMatchingReactivate(paymentData: Pair<GoalAction, BeaconHolder>) {
        val (goalAction, beaconHolder) = paymentData

        // The sheet is held in goalStakeFragment so closeGoalStakeFragment can dismiss it after
        // checkout starts.
        goalStakeFragment = GoalStakeFragment.newInstance(beaconHolder, goalAction)
        goalStakeFragment?.show(supportFragmentManager, "GOAL_STAKE_FRAGMENT")
    }

    override fun openEditDonationFragment(donation: Pair<PaymentSubscription, BeaconHolder>) {

        // newInstance takes the holder first and the subscription second, the reverse of the
        // pair's order. The pair is stored so onSubscriptionCancelation can name the holder.
        subscriptionManagementDialog = RecurringBottomSheetDialogFragment.newInstance(donation.second, donation.first)
        subscriptionBeingEdited = donation
        subscriptionManagementDialog!!.show(supportFragmentManager, EDIT_SUBSCRIPTION_FRAGMENT_TAG)
    }




    /**
     * The edit sheet is looked up by tag before the confirmation dialog is added under that same
     * tag. The name comes from the stored pair, then from the sheet's profile, and otherwise is an
     * empty string. The final dismiss throws if no sheet was found by either route.
     */
    override fun onSubscriptionCancelation(subscription: PaymentSubscription) {
        if (subscriptionManagementDialog == null) {
            subscriptionManagementDialog = supportFragmentManager.findFragmentByTag(EDIT_SUBSCRIPTION_FRAGMENT_TAG) as? RecurringBottomSheetDialogFragment
        }
        cancelSubscriptionDialog = SubscriptionDeleteConfirmationDialog.newInstance(subscriptionBeingEdited?.second?.firstName ?: subscriptionManagementDialog?.profile?.firstName ?: "", subscription)
        cancelSubscriptionDialog!!.setListener(this)
        cancelSubscriptionDialog!!.show(supportFragmentManager, EDIT_SUBSCRIPTION_FRAGMENT_TAG)
        subscriptionManagementDialog!!.dismiss()
    }

    override fun onMonthtyDonationChange(subscription: PaymentSubscription) {
        // The toast runs only inside the callback handed to changeMonthlySubscription.
        viewModel.changeMonthlySubscription(subscription) {
            Toast.makeText(this, "Subscription Updated", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only the edit sheet is dismissed here; any confirmation dialog is left open.
     */
    override fun closeDialogs() {
        if(subscriptionManagementDialog != null){
            subscriptionManagementDialog!!.dismiss()
        }
    }

    /**
     * Both dialogs must have been created, since either !! throws otherwise. They are closed
     * before cancelSubscription is called, and the toast appears from its callback.
     */
    override fun cancelButtonClicked(subscription: PaymentSubscription) {
        subscriptionManagementDialog!!.dismiss()
        cancelSubscriptionDialog!!.dismiss()
        viewModel.cancelSubscription(subscription) {
            Toast.makeText(this, "Subscription Canceled", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The same edit sheet instance is shown again, so the user returns to the subscription they
     * were editing.
     */
    override fun dismissCancelSubscriptionDialog() {
        cancelSubscriptionDialog!!.dismiss()
        subscriptionManagementDialog!!.show(supportFragmentManager, EDIT_SUBSCRIPTION_FRAGMENT_TAG)
    }


    override fun closeGoalStakeFragment() {
        goalStakeFragment?.dismiss()
    }

    /**
     * The goal action id and request code go to checkout so that onActivityResult can reload
     * pending payments when it returns.
     */
    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder, goalAction: GoalAction) {
        AppNavigator.getInstance().goToPendingDonationCheckout(this, beaconHolder, amount, goalAction.id, RELOAD_PENDING_PAYMENTS_REQUEST_CODE)
        closeGoalStakeFragment()
    }

}
