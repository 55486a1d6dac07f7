/*
 * Base class for onboarding step fragments. In onCreate it reads an optional BeaconHolder from the
 * arguments. On attach it requires the host activity to implement OnBoardingBaseListener, and it
 * clears that listener on detach. When the shared-element enter transition is a TransitionSet or a
 * Slide, its events are forwarded to open onShared hooks that subclasses may override. Subclasses
 * build their views in onViewIsCreated, which onViewCreated calls with the host activity as the
 * context.
 */
package org.valvolor.app.Activities.OnBoardingProfile.steps

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionSet
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.OnBoardingProfile.OnBoardingProfileActivity

/**
 * Argument key under which newInstance factories store the BeaconHolder; onCreate reads the same
 * string back.
 */
const val BEACON_HOLDER = "beaconHolder"

abstract class OnBoardingBaseFragment : Fragment() {

    /**
     * Holds the host activity while attached; it is null before onAttach and after onDetach.
     */
    var listener: OnBoardingBaseListener? = null
    /**
     * Stays null when there are no arguments or no parcel under the key.
     */
    var mBeaconHolder: BeaconHolder? = null

    interface OnBoardingBaseListener {
        fun onLoadStepWithTransitionAnimation(
            pivotView: List<View?>,
            onboardingStep: OnBoardingProfileActivity.OnBoardingStep
        )

        fun onShowPromiseMethodView()
        fun onShowPaymentMethod()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val beaconHolder = it.getParcelable<BeaconHolder>("beaconHolder")
            beaconHolder?.let {
                mBeaconHolder = it
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnBoardingBaseListener) {
            listener = context
            val sharedEnter = sharedElementEnterTransition
            if (sharedEnter != null) {
                // Only a TransitionSet or a Slide gets the listener; any other shared-element
                // enter transition leaves the onShared hooks uncalled.
                if (sharedEnter is TransitionSet) {
                    sharedEnter.addListener(transitionSet)
                } else if (sharedEnter is Slide) {
                    sharedEnter.addListener(transitionSet)
                }
            }
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment has no activity; that activity is passed on as the Context
        // for subclasses.
        onViewIsCreated(view, activity!!)
    }

    abstract fun onViewIsCreated(view: View, context:Context)

    /**
     * Property initializers run at construction, so this listener already exists when onAttach
     * registers it, even though it is declared further down.
     */
    private val transitionSet = object : Transition.TransitionListener {

        override fun onTransitionResume(transition: Transition) {
            onSharedTransitionResume(transition)
        }

        override fun onTransitionPause(transition: Transition) {
            onSharedTransitionPause(transition)
        }

        override fun onTransitionCancel(transition: Transition) {
            onSharedTransitionCancel(transition)
        }

        override fun onTransitionStart(transition: Transition) {
            onSharedTransitionStart(transition)
        }

        override fun onTransitionEnd(transition: Transition) {
            onSharedTransitionEnd(transition)
        }

    }

    open fun onSharedTransitionEnd(transition: Transition) {
    }

    open fun onSharedTransitionStart(transition: Transition) {
    }

    open fun onSharedTransitionCancel(transition: Transition) {
    }

    open fun onSharedTransitionPause(transition: Transition) {
    }

    open fun onSharedTransitionResume(transition: Transition) {
    }
}
