/*
 * Lists past redemptions for one beacon holder, who arrives as a parcelable intent extra. onCreate
 * places RedemptionHistoryFragment in its container, then observes the view model's loading status
 * and history items. From those it switches between a progress bar, an empty-state text and the
 * fragment container. The view model is created lazily from session data, the holder and a
 * repository, and it starts loading at creation. onReorder sends the chosen template on to the
 * template screen.
 */
package org.valvolor.app.Activities.RedemptionHistoryActivity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Template
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.RedemptionHistoryActivity.HistoryItem.HistoryItemViewHolder
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class RedemptionHistoryActivity : BaseActivity(),
    RedemptionHistoryFragment.RedemptionHistoryFragmentListener, HistoryItemViewHolder.HistoryViewHolderListener {
    private var beaconHolder: BeaconHolder? = null
    /**
     * This is created when the activity object is constructed, before onCreate, and is only read
     * later inside getViewModel.
     */
    private val sessionData = UserSessionData(this)
    private var viewModel: RedemptionHistoryViewModel? = null
    private var redemptionHistoryFragment: RedemptionHistoryFragment? = null
    /**
     * Read from the intent in onCreate with false as the default, and only forwarded when a
     * template is reordered.
     */
    private var isNearby = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.redemption_history)
        // The fragment is added before the observers are attached, so its container exists when
        // the visibility toggles run.
        inflateRedemptionHistoryFragment()

        isNearby = getIntent().getBooleanExtra("BEACON_HOLDER_NEARBY_EXTRA", false)

        //loading indication
        getViewModel().loadingStatus.observe(this, Observer {
            // While loading, the progress bar shows and both the empty text and the list are
            // hidden. When loading ends, only the progress bar is hidden, and the historyItems
            // observer decides between the other two.
            if(it){
                (findViewById<View>(R.id.redemptionHistoryLoading) as ProgressBar).visibility = View.VISIBLE
                (findViewById<View>(R.id.noRedemptionsText) as TextViewWithTypeface).visibility = View.GONE
                (findViewById<View>(R.id.redemptionHistoryFragmentContainer) as FrameLayout).visibility = View.GONE
            }else{
                (findViewById<View>(R.id.redemptionHistoryLoading) as ProgressBar).visibility = View.GONE
            }

        })

        findViewById<ImageView>(R.id.redemptionHistoryBackArrow).setOnClickListener { finish() }
        // loadingStatus must already hold a value when items arrive, because the !! throws
        // otherwise. Not loading with a non-empty list shows the list, and a null or empty list
        // shows the empty text.
        getViewModel().historyItems.observe(this, Observer { historyItems ->
            if(getViewModel().loadingStatus.value!!){
                (findViewById<View>(R.id.noRedemptionsText) as TextViewWithTypeface).visibility = View.GONE
                (findViewById<View>(R.id.redemptionHistoryFragmentContainer) as FrameLayout).visibility = View.GONE
            } else {
                if (historyItems != null && !historyItems.isEmpty()) {
                    (findViewById<View>(R.id.noRedemptionsText) as TextViewWithTypeface).visibility = View.GONE
                    (findViewById<View>(R.id.redemptionHistoryFragmentContainer) as FrameLayout).visibility = View.VISIBLE
                } else {
                    (findViewById<View>(R.id.noRedemptionsText) as TextViewWithTypeface).visibility = View.VISIBLE
                    (findViewById<View>(R.id.redemptionHistoryFragmentContainer) as FrameLayout).visibility = View.GONE
                }
            }


        })
    }

    private fun inflateRedemptionHistoryFragment() {
        this.redemptionHistoryFragment = RedemptionHistoryFragment.newInstance()
        // commitAllowingStateLoss lets the transaction commit even after the state has been saved,
        // at the cost of possibly losing it on restore.
        supportFragmentManager.beginTransaction()
            .replace(
                    org.valvolor.merchant.R.id.redemptionHistoryFragmentContainer,
                    this.redemptionHistoryFragment!!,
                REDEMPTION_HISTORY_FRAGMENT_TAG
                ).commitAllowingStateLoss()
    }

    /**
     * The first call builds the repository, reads the holder, obtains the model through the
     * factory and calls loadData. Later calls return the cached field. A recreated activity starts
     * with a null field, so loadData runs again on the retained model.
     */
    override fun getViewModel(): RedemptionHistoryViewModel {
        if (viewModel == null) {
            val userData = sessionData.userData
            val currentCitySubdomain = sessionData.currentCitySubdomain
            val historyRepository =
                RedemptionHistoryRepository(userData, currentCitySubdomain)
            val holder = getBeaconHolder();
            viewModel = ViewModelProviders.of(this,
                RedemptionHistoryViewModelFactory(
                    holder,
                    historyRepository, sessionData)
            )[RedemptionHistoryViewModel::class.java]
            viewModel!!.loadData()
        }
        return viewModel!!
    }

    fun getBeaconHolder(): BeaconHolder {
        if (this.beaconHolder == null) {
            // The !! below throws if the caller put no holder under BEACON_HOLDER_EXTRA.
            this.beaconHolder = getIntent().getParcelableExtra(BEACON_HOLDER_EXTRA)
        }

        return this.beaconHolder!!
    }

    override fun getBeaconHolderName(): String {
        // This reads the field directly, so it relies on getBeaconHolder having run already, which
        // getViewModel does during onCreate.
        return this.beaconHolder!!.firstName
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches the two observers registered in onCreate.
        getViewModel().loadingStatus.removeObservers(this)
        getViewModel().historyItems.removeObservers(this)
    }

    /**
     * Passes the holder loaded during onCreate, the nearby flag and the selected template to the
     * template screen.
     */
    override fun onReorder(template: Template) {
        //on reorder button
        AppNavigator.getInstance().goToRedemptionTemplates(
            getContext(),
            this.beaconHolder,
            this.isNearby,
            template
        )
    }

    companion object {
        /**
         * The key under which a caller must put the parcelable BeaconHolder.
         */
        const val BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA"
        private const val REDEMPTION_HISTORY_FRAGMENT_TAG = "REDEMPTION_HISTORY_FRAGMENT_TAG"
    }
}
