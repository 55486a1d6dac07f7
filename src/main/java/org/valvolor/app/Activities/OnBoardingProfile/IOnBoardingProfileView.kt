/*
 * Screen contract for onboarding: show the first step, the payment sheet, the next step, the
 * donation-use list, or checkout for a holder and amount.
 */
package org.valvolor.app.Activities.OnBoardingProfile

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.OnBoardingProfile.steps.OnBoardingBaseFragment

interface IOnBoardingProfileView {
    fun onLoadFirstStepView(initFragment: OnBoardingBaseFragment)
    fun onLoadPaymentView()
    fun onLoadNestStepView()
    fun setOnHowDonationAreUsedList()
    fun displayCheckoutForDonation(featureHolder: BeaconHolder, donation: Float)
}
