/*
 * Base for the onboarding screens: it requires the host activity to implement
 * OnboardingViewListener and shares that activity's view model.
 */
package org.valvolor.app.Activities.OnboardingView

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

abstract class OnboardingFragment : Fragment() {

    protected var viewModel: OnboardingViewModel? = null
    protected var listener: OnboardingViewListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onAttach runs before onCreate, so listener is already set here.
        viewModel = listener!!.viewModel
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnboardingViewListener) {
            listener = context as? OnboardingViewListener?
        } else {
            // Attaching to any other host fails immediately.
            throw RuntimeException("$context must implement OnboardingViewListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        viewModel!!.emailValid.removeObservers(this)
    }
}
