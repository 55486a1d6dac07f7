/*
 * Contract between the onboarding activity and its fragments.
 */
package org.valvolor.app.Activities.OnboardingView

interface OnboardingViewListener {
    val viewModel: OnboardingViewModel
    fun onGoogleLogin()
    fun onFacebookLogin()
    fun nextStep()
}
