/*
 * Hosts the redemption flow as a pager of fragments driven by a RedemptionViewModel. onCreate
 * reads the beacon holder and an optional template from the intent extras and builds the view
 * model through a factory. It then observes the view model's LiveData: setup completion picks the
 * fragment list, the current step moves the pager and sets the app bar margins, and a result
 * payment opens the receipt screen. Back presses and clicks step the view model backwards, and a
 * negative step closes the activity.
 */
package org.valvolor.app.Activities.RedemptionViews

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_redemption_view.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.Template
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.RedemptionViews.Checkout.RedemptionCheckoutFragment
import org.valvolor.app.Activities.RedemptionViews.Confirmation.ConfirmationFragment
import org.valvolor.app.Activities.RedemptionViews.RedemptionPager.RedemptionPagerAdapter
import org.valvolor.app.Activities.RedemptionViews.RedemptionTemplates.RedemptionTemplateFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

class RedemptionActivity : BaseActivity(), View.OnClickListener, RedemptionFragmentListener {
    /**
     * The overridden viewModel reads the lateinit backing field, so it must not be accessed before
     * onCreate assigns _viewModel.
     */
    override val viewModel get() = _viewModel
    private lateinit var _viewModel: RedemptionViewModel
    private var redemptionFragments: ArrayList<Fragment> = ArrayList()
    private lateinit var redemptionPagerAdapter: RedemptionPagerAdapter

    companion object {
        const val TEMPLATE_EXTRA = "TEMPLATE_EXTRA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redemption_view)
        setupFont()
        val data = intent.extras!!
        val session = UserSessionData(this)
        // The extras and the holder are both required, because every branch below unwraps the
        // holder with !!.
        val holder = data.getParcelable("BEACON_HOLDER_EXTRA") as BeaconHolder?
        val beaconNearby = data.getBoolean("BEACON_HOLDER_NEARBY_EXTRA", false)
        val template = data.getParcelable(TEMPLATE_EXTRA) as Template?

        _viewModel = when {
            template != null -> createViewModel(beaconNearby, holder!!, session, template)
            session.userData.isNonProfit -> createViewModel(beaconNearby, holder!!, session, null)
            else -> {
                val partnerName = session.userData.partnerName
                val merchantTemplate = Template.getMerchantTemplate(partnerName)
                createViewModel(beaconNearby, holder!!, session, merchantTemplate)
            }
        }

        viewModel.error.observe(this, Observer { throwable -> if (throwable != null) showErrorDialog(throwable) })
        viewModel.loadingStatus.observe(this, Observer { loading -> showLoadingDialog(loading!!) })
        viewModel.setupCompleted.observe(this, Observer { loaded ->
            if (loaded!!) {
                // The multi-template list puts a template-picking page in front of checkout and
                // confirmation, so the same step index points to a different page in each list.
                redemptionFragments = if (viewModel.shouldLoadTemplateList())
                    multiTemplateRedemptionList()
                else
                    singleTemplateRedemptionList()

                redemptionPagerAdapter = RedemptionPagerAdapter(redemptionFragments, supportFragmentManager)
                redemptionPager.setAdapter(redemptionPagerAdapter)
            }
        })
        viewModel.currentStep.observe(this, Observer { integer ->
            Log.d("REDEMPTION_TEMPLATES", "currentStep => $integer")

            // The step is used directly as the pager index; any value below zero finishes the
            // activity instead.
            if (integer!! >= 0) {
                // The app bar's side margins are 0 on the template list step, 20 on the
                // selected-template step and 24 on any other step, passed to setMargins as raw
                // numbers.
                checkoutAppBar.layoutParams = when {
                    viewModel.isTemplateListStep() -> getHeaderMargins()
                    viewModel.isSelectedTemplateStep() -> getHeaderMargins(20)
                    else -> getHeaderMargins(24)
                }

                redemptionPager.currentItem = integer
            } else {
                finish()
            }
        })

        viewModel.resultTransaction.observe(this, Observer { payment: Payment? ->
            if (payment != null) {
                AppNavigator.getInstance().goToReceiptActivity(this, payment, "REDEMPTION_PAYMENT", true)
            }
        })

        // loadData runs after every observer is registered, so its results reach them.
        // renderHeader uses the holder the view model was built with.
        viewModel.loadData()
        renderHeader(viewModel.holder)
    }


    /**
     * Observers tied to this activity are removed explicitly when it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.error.removeObservers(this)
        viewModel.loadingStatus.removeObservers(this)
        viewModel.setupCompleted.removeObservers(this)
        viewModel.currentStep.removeObservers(this)
    }

    /**
     * Builds new full-width, wrap-height params with equal left and right margins and no vertical
     * margin.
     */
    private fun getHeaderMargins(margin: Int = 0): CoordinatorLayout.LayoutParams {
        val params = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(margin, 0, margin, 0)
        return params
    }

    fun setupFont() {
        Fonts.apply(this, arrayOf(beaconHolderNameTxt, beaconHolderBalanceTxt), "DINPro-Regular.ttf")
    }

    private fun multiTemplateRedemptionList(): ArrayList<Fragment> {
        return arrayListOf(
                RedemptionTemplateFragment.buildInstance(),
                RedemptionCheckoutFragment.buildInstance(),
                ConfirmationFragment.buildInstance()
        )
    }

    private fun singleTemplateRedemptionList(): ArrayList<Fragment> {
        return arrayListOf(
                RedemptionCheckoutFragment.buildInstance(),
                ConfirmationFragment.buildInstance())
    }

    private fun renderHeader(holder: BeaconHolder) {
        beaconHolderNameTxt.text = holder.name
        // A null balance is shown as zero. The "$" is a literal in this pattern, so 0.0 formats as
        // "$0.00" and 12.5 as "$12.50".
        val d = holder.balance ?: 0.0
        beaconHolderBalanceTxt.text = "Balance: " + DecimalFormat("$#0.00").format(d)
        Glide.with(this).load(holder.photo).into(circleProfileImageView)
    }

    fun goBack() {
        viewModel.previousStep()
    }

    override fun onClick(v: View) {
        goBack()
    }

    /**
     * System back does not close the activity directly; it steps the view model back, and only a
     * step below zero reaches finish().
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun createViewModel(
        isBeaconNearby: Boolean,
        beaconHolder: BeaconHolder,
        sesssionData: UserSessionData,
        template: Template?
    ): RedemptionViewModel {
        // ViewModelProviders keeps one instance per activity across configuration changes, so the
        // factory's arguments only count when that instance is first created.
        return ViewModelProviders
            .of(this, RedeptionViewModelFactory(isBeaconNearby, beaconHolder, sesssionData, template))
            .get(RedemptionViewModel::class.java)
    }
}
