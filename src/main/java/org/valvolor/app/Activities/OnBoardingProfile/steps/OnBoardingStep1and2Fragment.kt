/*
 * Runs the first two onboarding steps in one fragment and tracks which one is showing in
 * onCurrentBoardingStep. On step 1 the next button reports the step to the host, switches to step
 * 2 and flips the text flipper to its next child. On step 2 it plays a slide-out animation and,
 * when that ends, asks the host to load the next step with the profile image as the shared view.
 * If a BeaconHolder was passed, the photo and greeting texts are filled from it.
 */
package org.valvolor.app.Activities.OnBoardingProfile.steps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import de.hdodenhof.circleimageview.CircleImageView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.OnBoardingProfile.OnBoardingProfileActivity.OnBoardingStep
import org.valvolor.app.R
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.setImageFromUrl
import org.valvolor.app.Utils.setOnAnimationEnd

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OnBoardingStep1and2Fragment : OnBoardingBaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var circleImageViewProfile:CircleImageView
    private lateinit var namesNextBtn:IconTextView
    private lateinit var viewFlipperText:ViewFlipper
    private lateinit var analyticsTrackerHelper: AnalyticsTrackerHelper
    /**
     * Starts at Step1; the first click sets Step2, and the click handler reads this value to
     * choose its branch.
     */
    var onCurrentBoardingStep: OnBoardingStep = OnBoardingStep.Step1

    private lateinit var mViewTransitionInLeft:Animation

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_on_boarding_step1, container, false)
    }

    override fun onViewIsCreated(view: View, context: Context) {
        circleImageViewProfile = view.findViewById(R.id.circleImageViewProfile)
        namesNextBtn = view.findViewById(R.id.namesNextBtn)
        viewFlipperText = view.findViewById(R.id.viewFlipperText)
        // A single Animation instance, loaded from the slide-out resource, that the step 2 branch
        // starts on both the flipper and the button.
        mViewTransitionInLeft =
            AnimationUtils.loadAnimation(context, R.animator.view_transition_out_left)
        // The !! throws if the fragment has no context; arrival on step one is recorded each time
        // the view is created.
        analyticsTrackerHelper = AnalyticsTrackerHelper(this.context!!)
        analyticsTrackerHelper.measureArrivedOnOnboardinOne()

        namesNextBtn.setOnClickListener {
            if (onCurrentBoardingStep == OnBoardingStep.Step1) {
                analyticsTrackerHelper.measureArrivedOnOnboardinTwo()
                // The host receives Step1, the value before the update below, with no shared
                // views.
                listener?.onLoadStepWithTransitionAnimation(
                    listOf(),
                    onCurrentBoardingStep
                )
                onCurrentBoardingStep = OnBoardingStep.Step2
                viewFlipperText.setInAnimation(context, R.animator.view_transition_in_left)
                viewFlipperText.setOutAnimation(context, R.animator.view_transition_out_left)
                // showNext displays the flipper's next child, which enters with the in-left
                // animation while the current one leaves with the out-left animation.
                viewFlipperText.showNext()
            } else if (onCurrentBoardingStep == OnBoardingStep.Step2) {
                analyticsTrackerHelper.measureArrivedOnOnboardinThree()
                // Load the next step once the slide-out animation has finished
                mViewTransitionInLeft.setOnAnimationEnd {
                    // onCurrentBoardingStep is still Step2 here, so the host is told Step2 and
                    // receives the profile image as the shared element.
                    listener?.onLoadStepWithTransitionAnimation(
                        listOf(
                            circleImageViewProfile
                        ), onCurrentBoardingStep
                    )
                }

                viewFlipperText.startAnimation(mViewTransitionInLeft)
                namesNextBtn.startAnimation(mViewTransitionInLeft)
            }
        }

        // Without a holder, the image and these texts keep whatever the layout sets.
        mBeaconHolder?.let { holder ->

            view.findViewById<ImageView>(R.id.circleImageViewProfile)
                .setImageFromUrl(holder.photo)

            view.findViewById<TextView>(R.id.textViewTitleHeader1)
                .let {
                    val titleHeader1 = getString(R.string.onboarding_step_1_title_header_1_label)
                    // holder.name fills the format argument of the string resource; the two
                    // subtitles use firstName instead.
                    it.text = String.format(titleHeader1, holder.name)
                }

            view.findViewById<TextView>(R.id.textViewSubTitle1)
                .let {
                    val subtitle1 = getString(R.string.onboarding_step_1_subtitle_header_1_label)
                    it.text = String.format(subtitle1, holder.firstName)
                }
            view.findViewById<TextView>(R.id.textViewSubTitle2)
                .let {
                    val subtitle2 = getString(R.string.ftux_title_step_2)
                    it.text = String.format(subtitle2, holder.firstName)
                }

        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment OnBoardingStep1and2Fragment.
         */
        @JvmStatic
        fun newInstance(beaconHolder: BeaconHolder?) =
            OnBoardingStep1and2Fragment().apply {
                // The base class onCreate reads this back; a null holder leaves mBeaconHolder null
                // and skips the view filling above.
                arguments = Bundle().apply {
                    putParcelable(BEACON_HOLDER,beaconHolder)
                }
            }
    }
}
