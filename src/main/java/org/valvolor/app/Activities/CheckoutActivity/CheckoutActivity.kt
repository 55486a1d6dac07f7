/*
 * Hosts the checkout screen. It builds a repository from session data, creates the checkout view
 * model from intent extras, observes loading and error state to show dialogs, starts the load, and
 * places CheckoutFragment in its container. The fragment calls back through the listener interface
 * to get the view model, go back, or report a finished payment. On finish, the activity opens a
 * receipt screen unless the flow came from FTUX, then returns the payment to its caller. Card-scan
 * results arrive through onActivityResult and are forwarded to the view model.
 */
package org.valvolor.app.Activities.CheckoutActivity

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import io.card.payment.CreditCard

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GivingRequest
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class CheckoutActivity : BaseActivity(), CheckoutFragment.CheckoutFragmentListener {

    /**
     * Stays uninitialized if initiateViewModel throws, which is why onDestroy checks isInitialized
     * before touching it.
     */
    private lateinit var viewModel: CheckoutViewModel

    private lateinit var checkoutRepository: CheckoutRepository
    private lateinit var sessionData: UserSessionData


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_citygoer_checkout)

        sessionData = UserSessionData(this)
        val apiMode = sessionData.currentCitySubdomain
        val userData = sessionData.userData
        checkoutRepository = CheckoutRepository(apiMode, userData)

        // A missing extras bundle or beacon holder lands in the catch below, which shows an error
        // dialog and never adds the fragment.
        try {
            this.viewModel = initiateViewModel(intent.extras!!)
            this.viewModel.loadingStatus.observe(this, Observer { showLoadingDialog(it) })
            this.viewModel.error.observe(this, Observer { if (it != null) showErrorDialog(it) })

            // Runs on every onCreate, including after a configuration change, when the provider
            // hands back the existing view model.
            this.viewModel.loadData()

            val fragment = CheckoutFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.checkoutFragmentContainer, fragment, CHECKOUT_FRAGMENT_TAG)
                    .addToBackStack(CHECKOUT_FRAGMENT_TAG)
                    .commitAllowingStateLoss()
        }
        catch (exception : Exception) {
            showErrorDialog(exception)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::viewModel.isInitialized) {
            this.viewModel.loadingStatus.removeObservers(this)
            this.viewModel.error.removeObservers(this)
        }
    }

    override fun getViewModel(): CheckoutViewModel {
        return this.viewModel
    }

    /**
     * Finishes the whole activity instead of popping the fragment back stack. onBackPressed routes
     * here too, so the fragment's back-stack entry is never popped on its own.
     */
    override fun back() {
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    override fun checkoutFinished(completedPayment: Payment, isRecurringGiving: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra(COMPLETED_PAYMENT, completedPayment)

        // FTUX callers get only the result intent, with no receipt screen.
        if (!viewModel.isFromFTUX) {
            if (completedPayment.isPendingPayment) {
                AppNavigator.getInstance().goToPendingPaymentReceiptSplashActivity(this, completedPayment)
            } else {
                AppNavigator.getInstance().goToReceiptSplashActivity(this, completedPayment, isRecurringGiving)
            }
        }
        // The result code is 1011 (CHECKOUT_FINISHED_CODE), not RESULT_OK, so callers must compare
        // against this constant.
        setResult(CHECKOUT_FINISHED_CODE, resultIntent)
        finish()
    }

    private fun initiateViewModel(params: Bundle) : CheckoutViewModel {
        val holder = params.getParcelable<BeaconHolder?>("BEACON_HOLDER_EXTRA")
        // Falls back to the session's default amount when no amount extra was passed.
        val giveAmount = params.getFloat("GIVE_AMOUNT_EXTRA", sessionData.defaultAmount).toDouble()
        val isRecurringGiving = params.getBoolean("IS_RECURRING_GIVING_EXTRA", false)
        // -1 stands for "not given" for both the goal action and need IDs.
        val goalActionID = params.getInt("GOAL_ACTION_ID", -1)
        val needID = params.getInt("NEED_ID", -1)
        val useFTUXPromoCode = params.getBoolean("USE_FTUX_PROMO_CODE_EXTRA", false)
        val isFromFTUX = params.getBoolean("IS_FROM_FTUX_EXTRA")
        val userID = sessionData.userID
        val givingRequest = GivingRequest(userID, giveAmount= giveAmount.toFloat(), isRecurringGiving = isRecurringGiving)

        // Throwing here sends control to the catch in onCreate, which shows the error dialog.
        if (holder == null)
            throw RuntimeException("Beacon Holder not specified, can not load checkout")

        val viewModelFactory =
            CheckoutViewModelFactory(
                holder,
                isRecurringGiving,
                givingRequest,
                goalActionID,
                needID,
                useFTUXPromoCode,
                isFromFTUX,
                checkoutRepository,
                sessionData.userData
            )

        // Scoped to this activity, so the factory is used only when no instance exists yet; later
        // calls return the existing view model with its original parameters.
        return ViewModelProviders.of(this, viewModelFactory).get(
            CheckoutViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for CARDIO_CODE that carry a scan extra are handled; cancelled or empty
        // scans are ignored.
        if (requestCode == CheckoutViewModel.CARDIO_CODE && data != null && data.hasExtra("io.card.payment.scanResult")) {
            val scanResult = data.getParcelableExtra<CreditCard>("io.card.payment.scanResult")

            viewModel.setScannedCreditCard(scanResult!!)
        }
    }

    companion object {
        const val CHECKOUT_FINISHED_CODE = 1011
        const val COMPLETED_PAYMENT = "COMPLETED_PAYMENT"
        private const val CHECKOUT_FRAGMENT_TAG = "STIPPEND_FRAGMENT_TAG"
    }
}
