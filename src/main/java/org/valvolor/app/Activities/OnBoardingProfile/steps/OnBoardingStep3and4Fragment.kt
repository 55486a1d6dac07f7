/*
 * Shows onboarding step 3 with a profile's photo, name, story and a title built from its first
 * name, then animates into step 4 when the next button is tapped. The newInstance factory packs
 * the holder and a static-view flag into the arguments, and onCreate reads the flag back.
 * onViewIsCreated binds the views, fills them from mBeaconHolder and wires the clicks. Tapping the
 * next button logs an analytics event, slides the main container up over the header through
 * goToStep4 and asks the listener to load the step transition. When the button's fade finishes,
 * the listener is asked to show the payment method.
 */
package org.valvolor.app.Activities.OnBoardingProfile.steps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.transition.Transition

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.JvmStatic

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.OnBoardingProfile.OnBoardingProfileActivity
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileUtils
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.animateAlpha
import org.valvolor.app.Utils.animateTranslateY
import org.valvolor.app.Utils.setImageFromUrl

/**
 * Argument keys for the bundle: newInstance writes STATIC_VIEW and onCreate reads it back.
 */
private const val STATIC_VIEW = "staticView"
private const val ARG_PARAM2 = "param2"

class OnBoardingStep3and4Fragment : OnBoardingBaseFragment(), IOnBoardingStep3and4View {

    private var mStaticView = false
    private var param2: String? = null

    private lateinit var textViewTitle: TextView
    private lateinit var textViewBottomLabel: TextView
    private lateinit var namesNextBtn: IconTextView

    private lateinit var circleImageViewProfile: CircleImageView
    private lateinit var circleImageViewProfileCopy: CircleImageView

    private lateinit var linearLayoutHeaderContainer: LinearLayout

    private lateinit var linearLayoutTransition: LinearLayout
    private lateinit var linearLayoutMainContainer: LinearLayout

    private lateinit var nestedScrollViewMainContainer: NestedScrollView

    private lateinit var analyticsTrackerHelper: AnalyticsTrackerHelper

    /**
     * Copies the arguments into fields. With no arguments, both keep their defaults of false and
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mStaticView = it.getBoolean(STATIC_VIEW)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = R.layout.fragment_on_boarding_step3
        return inflater!!.inflate(layout, container, false)
    }

    /**
     * The lateinit fields must be assigned here before any click handler or onSharedTransitionEnd
     * reads them.
     */
    override fun onViewIsCreated(view: View, context: Context) {
        analyticsTrackerHelper = AnalyticsTrackerHelper(this.context!!)

        circleImageViewProfile = view.findViewById(R.id.circleImageViewProfile)
        circleImageViewProfileCopy = view.findViewById(R.id.circleImageViewProfileCopy)
        textViewTitle = view.findViewById(R.id.textViewTitleView)
        textViewBottomLabel = view.findViewById(R.id.textViewBottomLabel)
        namesNextBtn = view.findViewById(org.valvolor.merchant.R.id.namesNextBtn)

        // The header height (minus the scroll offset) sets how far the main container is translated
        linearLayoutHeaderContainer = view.findViewById(R.id.linearLayoutHeaderContainer)
        linearLayoutTransition = view.findViewById(R.id.linearLayoutTransition)
        linearLayoutMainContainer = view.findViewById(R.id.linearLayoutMainContainer)

        nestedScrollViewMainContainer = view.findViewById(R.id.nestedScrollViewMainContainer)

        view.findViewById<IconTextView>(org.valvolor.merchant.R.id.namesNextBtn).also { iconTextView ->
            iconTextView.setOnClickListener {
                analyticsTrackerHelper.measureArrivedOnOnboardinFour()
                // Takes only the part of the header still on screen. For example, a 300 px header
                // scrolled by 100 px gives 200, so the container moves up 200 px.
                val height = linearLayoutHeaderContainer.height - nestedScrollViewMainContainer.scrollY
                goToStep4(
                    iconTextView,
                    linearLayoutMainContainer,
                    linearLayoutHeaderContainer,
                    height.toFloat()
                )

                // This runs right after the animations start, not when they end, so the step
                // change happens alongside them.
                listener?.onLoadStepWithTransitionAnimation(
                    emptyList(),
                    OnBoardingProfileActivity.OnBoardingStep.Step3
                )
            }
        }

        view.findViewById<TextView>(R.id.textViewBottomLabel).setOnClickListener {
            listener?.onShowPromiseMethodView()
        }

        // With no holder, the profile views keep their layout defaults and the title is not set.
        mBeaconHolder?.let {
            circleImageViewProfile.setImageFromUrl(it.photo)
            circleImageViewProfileCopy.setImageFromUrl(it.photo)
            view.findViewById<TextView>(R.id.textViewProfileName).text = it.name
            view.findViewById<TextView>(R.id.textViewDescription).text =
                ProfileUtils.parseStory(it.description, this.context!!)


            // The label is a format string that gets the holder's first name.
            var text = context.getString(R.string.onboarding_step_3_donation_info_label)
            text = String.format(text, it.firstName)
            textViewTitle.text = text
        }
    }

    /**
     * Starts the slide and the fade at the same time. When the slide ends, the button and header
     * leave the layout and the translation goes back to 0, so the container stays where the header
     * used to be. The payment method is requested only once the fade completes, not when the slide
     * does.
     */
    override fun goToStep4(
        actionButton: IconTextView,
        viewToTranslate: LinearLayout,
        viewWithInformation: LinearLayout,
        translateValue: Float
    ) {
        viewToTranslate.animateTranslateY(
            -translateValue,
            onAnimationEnd = { _, _ ->
                actionButton.visibility = View.GONE
                viewWithInformation.visibility = View.GONE
                viewToTranslate.translationY = 0f
            }
        )

        actionButton.animateAlpha(0.0f, onAnimationEnd = { _, _ ->
            listener?.onShowPaymentMethod()
        })
    }

    /**
     * Swaps to the copy once the shared transition ends. INVISIBLE keeps the original's space, so
     * the layout does not shift.
     */
    override fun onSharedTransitionEnd(transition: Transition) {
        super.onSharedTransitionEnd(transition)
        circleImageViewProfile.visibility = View.INVISIBLE
        circleImageViewProfileCopy.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Stores the holder under the "beaconHolder" key. staticView defaults to false when
         * omitted.
         */
        @JvmStatic
        fun newInstance(beaconHolder: BeaconHolder?, staticView: Boolean = false) =
            OnBoardingStep3and4Fragment().apply {
                arguments = Bundle().apply {
                    putParcelable("beaconHolder", beaconHolder)
                    putBoolean(STATIC_VIEW, staticView)
                }
            }
    }
}
