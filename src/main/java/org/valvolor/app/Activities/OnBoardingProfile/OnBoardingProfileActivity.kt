/*
 * Runs onboarding for one BeaconHolder. It shows the first step fragment, swaps in the next step
 * with shared-element and explode transitions when a step asks, and opens payment,
 * spending-promise and checkout screens from step callbacks. The holder read in onCreate is shared
 * by every path. Checkout is started for a result, and only a result carrying the checkout codes
 * leads on to the message screen and closes the activity.
 */
package org.valvolor.app.Activities.OnBoardingProfile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.SpendingPromiseBottomSheetDialog
import org.valvolor.app.Activities.OnBoardingProfile.common.PaymentBottomSheet
import org.valvolor.app.Activities.OnBoardingProfile.steps.OnBoardingBaseFragment
import org.valvolor.app.Activities.OnBoardingProfile.steps.OnBoardingStep1and2Fragment
import org.valvolor.app.Activities.OnBoardingProfile.steps.OnBoardingStep3and4Fragment
import org.valvolor.app.R

class OnBoardingProfileActivity : BaseActivity(), IOnBoardingProfileView,
    OnBoardingBaseFragment.OnBoardingBaseListener, PaymentBottomSheet.OnPaymentBottomSheet {

    /**
     * Set once in onCreate, either from the intent or built locally, so it is non-null afterwards;
     * methods still null-check it because it is a var.
     */
    private var featureHolder: BeaconHolder? = null

    companion object {
        const val FEATURED_BEACON_HOLDER = "FEATURED_BEACON_HOLDER"
        /**
         * Request code for every checkout launch; onActivityResult acts only when it comes back
         * paired with CHECKOUT_RESULT_CODE.
         */
        const val CHECKOUT_REQUEST_CODE: Int = 1010
        const val CHECKOUT_RESULT_CODE: Int = 1011
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding_profile)

        featureHolder = intent.getParcelableExtra<BeaconHolder>(FEATURED_BEACON_HOLDER)
        // With no extra, a locally built holder is used so the step fragments and checkout calls
        // still receive one.
        if (featureHolder == null) {
            featureHolder = BeaconHolder().apply {
                name = "Jane Sample"
                description = getString(R.string.lorem_ipsum)
                photo = "https://encrypted-tbn0.gstatic.com/images?q=tbn%3AANd9GcQuheccjvlQvkTUfuGcVzl9x1JvTwDY3xSE6NGKYtUOtpfe-YTM&usqp=CAU"
            }
        }

        // On recreation the fragment manager restores the current step itself; adding here again
        // would stack a second fragment in the container.
        if (savedInstanceState == null) {
            val initFragment: OnBoardingBaseFragment = OnBoardingStep1and2Fragment.newInstance(featureHolder)
            onLoadFirstStepView(initFragment)
        }
    }

    //Starting view for onboarding, we chose the same view used for Step 1
    override fun onLoadFirstStepView(initFragment: OnBoardingBaseFragment) {
        supportFragmentManager.beginTransaction().add(R.id.frameLayoutMainContainer, initFragment)
            .commit()
    }

    override fun onLoadPaymentView() {
        if (featureHolder != null) {
            // The payment sheet is a view in this activity's layout, so the lookup depends on
            // setContentView having already run.
            val paymentBottom: PaymentBottomSheet = findViewById(R.id.paymentBottomSheet)
            paymentBottom.showPaymentBottomSheet(featureHolder!!, this)
        }
    }

    override fun onLoadNestStepView() {

    }

    override fun onLoadStepWithTransitionAnimation(
        pivotView: List<View?>,
        onBoardingStep: OnBoardingStep
    ) {
        var fragment: Fragment? = null
        // Only Step2 yields a fragment; for Step1 and Step3 fragment stays null and no transaction
        // is made.
        when (onBoardingStep) {
            OnBoardingStep.Step1 -> {

            }
            OnBoardingStep.Step2 -> {
                fragment = OnBoardingStep3and4Fragment.newInstance(featureHolder)
                val changeImage =
                    TransitionInflater.from(this).inflateTransition(R.transition.transition_change_image)
                // Both transitions run for 1000 ms, so the image change and the explode finish
                // together.
                changeImage.setDuration(1000)

                val explode =
                    TransitionInflater.from(this).inflateTransition(android.R.transition.explode)
                explode.setDuration(1000)

                (fragment as OnBoardingStep3and4Fragment).sharedElementEnterTransition = changeImage
                (fragment as OnBoardingStep3and4Fragment).enterTransition = explode
            }

            OnBoardingStep.Step3 -> {

            }

        }

        if (fragment != null) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.replace(R.id.frameLayoutMainContainer, fragment)
            // Null views are skipped; every non-null view needs a transition name or the !!
            // throws, and the new fragment must give the matching view that same name.
            for (item: View? in pivotView) {
                if (item != null) {
                    val transitionName = ViewCompat.getTransitionName(item)
                    beginTransaction.addSharedElement(item, transitionName!!)
                }
            }
            beginTransaction.commit()
        }
    }

    override fun onShowPaymentMethod() {
        onLoadPaymentView()
    }

    override fun onShowPromiseMethodView() {
        setOnHowDonationAreUsedList()
    }

    override fun onDonationAmountSelected(amount: Float) {
        val holder = featureHolder
        if (holder != null) {
            // The chosen amount goes to checkout with false; the promo-code path below passes 1f
            // and true instead.
            AppNavigator.getInstance().goToFTUXCheckout(
                this,
                holder, amount, false, CHECKOUT_REQUEST_CODE
            )
        }
    }

    override fun onFTUXPromoCodeSelected() {
        val featureHolder = this.featureHolder
        if (featureHolder != null) {
            AppNavigator.getInstance()
                .goToFTUXCheckout(this, featureHolder, 1f, true, CHECKOUT_REQUEST_CODE)
        }
    }

    override fun onNotReadyToGive() {
        AppNavigator.getInstance().goToPermissionActivity(this)
        // Finishing means pressing back from the permission screen does not return to onboarding.
        finish()
    }

    override fun setOnHowDonationAreUsedList() {
        SpendingPromiseBottomSheetDialog.newInstance()
            .show(supportFragmentManager, "SPENDING_PROMISE_DIALOG")
    }

    override fun displayCheckoutForDonation(featureHolder: BeaconHolder, donation: Float) {
        AppNavigator.getInstance().goToCheckout(this, featureHolder, donation, false, CHECKOUT_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result is ignored and the user stays on the current step.
        if (requestCode == CHECKOUT_REQUEST_CODE && resultCode == CHECKOUT_RESULT_CODE) {
            // Without extras the activity still finishes but no message screen opens; a missing
            // COMPLETED_PAYMENT entry passes null as the payment.
            if( data != null && data.extras != null )
                AppNavigator.getInstance().goToNewMessage(this, featureHolder,
                    data.extras!!.getParcelable<Payment>("COMPLETED_PAYMENT"), true)

            finish()
        }
    }

    sealed class OnBoardingStep {
        object Step1 : OnBoardingStep()
        object Step2 : OnBoardingStep()
        object Step3 : OnBoardingStep()
    }
}
