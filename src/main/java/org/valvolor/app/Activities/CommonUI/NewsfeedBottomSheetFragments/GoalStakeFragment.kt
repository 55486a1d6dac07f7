/*
 * Configures the radio-button bottom sheet for staking money on a goal: presets 5, 10, 40 and 100
 * with 5 preselected, plus the beacon holder's photo and name and the goal description.
 * newInstance stores both parcelables in the arguments, onCreate reads them back and onAttach
 * resolves the listener, so all are set before the base class reads the labels in
 * onActivityCreated. The pay and close buttons forward to GoalStakeFragmentListener.
 */
package org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments

import android.content.Context
import android.os.Bundle

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.R

class GoalStakeFragment: BottomSheetFragmentWithRadioButtons() {

    interface GoalStakeFragmentListener {
        fun submitGoalStakeRequest(amount: Float, profile: BeaconHolder, goal: GoalAction)
        fun closeGoalStakeFragment()
    }

    private var beaconHolder: BeaconHolder? = null
    private var content: GoalAction? = null
    private var listener: GoalStakeFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pull the goal action and beacon holder from the bundle
        arguments?.let {
            // Either field stays null if its key is missing, as when the fragment is built without
            // newInstance.
            content = it.getParcelable(GOAL_ACTION_TAG)
            beaconHolder = it.getParcelable(BEACON_HOLDER_TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is tried before the activity, then the context; attaching with no
        // implementer fails at once.
        listener = parentFragment as? GoalStakeFragmentListener
                ?: (activity as? GoalStakeFragmentListener)
                        ?: context as? GoalStakeFragmentListener
                        ?: throw RuntimeException(context.toString() + " must implement GoalStakeFragmentListener")
    }

    override fun getAmountList() = listOf(5F, 10F, 40F, 100F)
    override fun getDefaultAmount() = 5F
    override fun getImageLink() = beaconHolder?.mobilePhoto
    /**
     * Falls back to "Beacon Holder" when the holder or its first name is null.
     */
    override fun getTopLabel() = getString(R.string.goal_stake_fragment_header, beaconHolder?.firstName ?: "Beacon Holder")
    /**
     * Throws if no goal action was passed in the arguments.
     */
    override fun getSubLabel() = "to ${content!!.description}"
    override fun getButtonIconText() = "hands-usd"
    override fun getButtonLabel() = "Add Stake"

    override fun makePaymentRequest(amount: Float) {
        // The request is sent only when the listener, beaconHolder and content are all present;
        // otherwise the tap does nothing.
        listener?.let { listener ->
            beaconHolder?.let { beaconHolder ->
                content?.let {
                    listener.submitGoalStakeRequest(amount, beaconHolder, it)
                }
            }
        }
    }

    override fun closeFragment() {
        listener?.closeGoalStakeFragment()
    }

    companion object {
        const val BEACON_HOLDER_TAG = "BEACON_HOLDER_TAG"
        const val GOAL_ACTION_TAG = "GOAL_ACTION_TAG"

        fun newInstance(profile: BeaconHolder, goalAction: GoalAction): GoalStakeFragment {
            val fragment = GoalStakeFragment()
            val args = Bundle()

            args.putParcelable(BEACON_HOLDER_TAG, profile)
            args.putParcelable(GOAL_ACTION_TAG, goalAction)

            fragment.arguments = args
            return fragment
        }
    }
}
