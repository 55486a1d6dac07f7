/*
 * Hosts the engagement history screen: a ViewPager2 with two tabs whose fragments talk back to
 * this activity through their listener interfaces. onCreate builds the view model from the stored
 * user session and starts its loads. It then shows the view model's errors as dialogs and wires
 * the tabs and the back button. The fragments get the shared view model and the formatted default
 * amount from here, and hand their BeaconHolder back to be sent to checkout, chat or profile
 * through AppNavigator.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.text.DecimalFormat

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.EngagementHistoryActivity.Following.FollowingFragment
import org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications.NearbyNotificationsFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

class EngagementHistoryActivity : BaseActivity(), NearbyNotificationsFragment.NearbyNotificationsFragmentListener, FollowingFragment.FollowingFragmentListener {
    companion object {
        /**
         * Always keeps two decimal places, so whole amounts end in ".00", which
         * formatDefaultGiveAmount strips.
         */
        val currencyFormat = DecimalFormat("0.00")
        /**
         * Worked examples: 5f becomes "$5.00" and then "$5"; 5.5f becomes "$5.50" and keeps its
         * decimals; 0f gives "$0".
         */
        fun formatDefaultGiveAmount(amount: Float) = ("$" + EngagementHistoryActivity.currencyFormat.format(amount)).replace(".00", "")
    }

    lateinit var backButton: IconTextView
    private lateinit var viewModel: EngagementHistoryViewModel

    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    lateinit var userSessionData: UserSessionData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_engagement_history)
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right)

        // setupViewModel must run before the fragments call getViewModel, because viewModel is
        // lateinit and reading it earlier throws UninitializedPropertyAccessException.
        setupViewModel()
        startListeningToViewModel()
        setupViewPager()
        setupClickListeners()
    }

    private fun setupViewModel() {
        // Also kept in a field, because getDefaultGiveAmount and openGivingFragment read the
        // default amount from it later.
        userSessionData = UserSessionData(this)
        val userData = userSessionData.getUserData()
        val currentCity = userSessionData.getCurrentCitySubdomain()
        val repository = EngagementHistoryRepository(
            userData,
            currentCity
        )

        // The factory gets the same user data as the repository, so the view model and its
        // repository act for one user.
        viewModel = ViewModelProviders.of(
            this,
            EngagementHistoryViewModelFactory(
                userSessionData.getUserData(),
                repository
            )
        ).get(EngagementHistoryViewModel::class.java)

        // Starts both the following and the sightings requests at once; their results reach the
        // fragments through the view model's LiveData.
        viewModel.loadData()
    }

    private fun startListeningToViewModel() {
        viewModel.error.observe(this, Observer { showErrorDialog(it) })
    }

    private fun setupViewPager() {
        viewPager = findViewById(R.id.engagement_history_view_pager)
        val pageAdapter = EngagementHistoryAdapter(this)
        viewPager.adapter = pageAdapter
        // Swiping is off, so pages change only when a tab is selected through the mediator.
        viewPager.isUserInputEnabled = false
        tabLayout = findViewById(R.id.engagement_history_tabs)
        TabLayoutMediator(tabLayout, viewPager,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
                    val context = this@EngagementHistoryActivity
                    // Each tab gets its own custom layout; its label is filled from the same
                    // adapter titles that decide which fragment sits at position i.
                    val tabView = LayoutInflater.from(context).inflate(R.layout.item_giving_history_custom_tab_layout, null)
                    tab.customView = tabView
                    tab.text = pageAdapter.getTitles(i)

                    val label = tabView.findViewById<TextView>(R.id.giving_history_tab_layout_label)
                    label.text = pageAdapter.getTitles(i)

                    Fonts.apply(context, label, "manrope-regular.otf")
                }
            }).attach()
    }

    private fun setupClickListeners() {
        backButton = findViewById(R.id.engagement_history_exit_icon)
        backButton.setOnClickListener { closeNav() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches every error observer that this activity registered on that LiveData.
        viewModel.error.removeObservers(this)
    }

    private fun closeNav() {
        finish()
    }

    /**
     * Serves the fragments, so both tabs share this single view model instance.
     */
    override fun getViewModel(): EngagementHistoryViewModel {
        return this.viewModel
    }

    /**
     * The tab callback has no amount, so it uses the user's saved default and one-time (not
     * recurring) giving.
     */
    override fun openGivingFragment(beaconHolder: BeaconHolder) {
        this.openGivingFragment(beaconHolder, userSessionData.getDefaultAmount(), false)
    }

    private fun openGivingFragment(beaconHolder: BeaconHolder, amount: Float, isRecurringGiving: Boolean) {
        AppNavigator
            .getInstance()
            .goToCheckout(this, beaconHolder, amount, isRecurringGiving, null)
    }

    override fun openSendMessageFragment(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToChatThreadActivity(this, beaconHolder)
    }


    override fun openProfileFragment(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToProfile(this, beaconHolder)
    }


    /**
     * Returns the same default amount that openGivingFragment sends to checkout, in the short form
     * from formatDefaultGiveAmount.
     */
    override fun getDefaultGiveAmount(): String {
        return formatDefaultGiveAmount(userSessionData.getDefaultAmount())
    }
}
