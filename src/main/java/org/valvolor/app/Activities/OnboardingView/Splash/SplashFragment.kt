/*
 * Shows the onboarding splash layout as an OnboardingFragment and adds no behaviour of its own.
 */
package org.valvolor.app.Activities.OnboardingView.Splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.R

class SplashFragment : OnboardingFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding_splash, container, false)
    }

    /**
     * This adds nothing beyond the superclass behaviour.
     */
    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * JvmStatic lets Java call SplashFragment.newInstance() directly. No arguments bundle is
         * attached to the fragment.
         */
        @JvmStatic
        fun newInstance(): SplashFragment {
            val fragment = SplashFragment()
            return fragment
        }
    }
}
