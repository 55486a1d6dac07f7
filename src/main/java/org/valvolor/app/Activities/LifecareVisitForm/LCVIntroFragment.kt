/*
 * Runs the opening screen of a visit form, where a draggable section slides up over a header and
 * its final position decides whether the form moves on. The host activity supplies the view model
 * and must implement LCVIntroFragmentListener to receive navigation callbacks. During a drag,
 * touches on the section, or touches forwarded from the description component, change its top
 * margin. On release, that margin as a fraction of the header height either snaps to one of the
 * companion positions or is reported as scrolled to the top. Tapping the description field
 * animates the section fully up, and the end of that animation reports the scroll with the
 * keyboard requested.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import kotlin.math.abs

import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.LCVLastMonthDescriptionComponent
import org.valvolor.app.R
import org.valvolor.app.Utils.CrashlyticsHelper
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The fragment is its own AnimationListener, so an animation started with this as its callback
 * ends in onAnimationEnd.
 */
class LCVIntroFragment : Fragment(),
    LCVLastMonthDescriptionComponent.OnDescriptionTextChangedListener,
    View.OnTouchListener,
    Animation.AnimationListener {

    /**
     * Set in onAttach and cleared in onDetach; every call goes through ?., so events arriving
     * while detached are dropped.
     */
    private var listener: LCVIntroFragmentListener? = null
    /**
     * Y of the first pointer at ACTION_DOWN, in the coordinates of the view that received the
     * event.
     */
    private var initDragYCoordinate = 0F
    private lateinit var viewModel: LCVFormViewModel
    private var initialVerticalPosition: Float? = null
    /**
     * Running top margin in pixels while dragging. It starts from the section's margin at
     * ACTION_DOWN and is kept as a Float so small moves add up.
     */
    private var introTopMargin = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a LifeCareVisitActivity; any other activity makes this cast throw.
        viewModel = (activity as LifeCareVisitActivity).let {
            it.getViewModel(it.getProfile())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_lcv_intro, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFonts()

        // Observers use the view's lifecycle as owner, so they end when the view is destroyed.
        viewModel.profile.observe(viewLifecycleOwner) { profileData ->
            requireView().findViewById<TextView>(R.id.formSubtitle).text =
                getString(R.string.renewal_subtitle, profileData.firstName)
        }

        // Only a last visit with a positive id turns the review controls dark blue and adds its
        // date in MM/dd/yyyy form; otherwise they keep their layout styling.
        viewModel.lastLCV.observe(viewLifecycleOwner) { lastLCV ->
            if (lastLCV.id!! > 0) {
                requireView().findViewById<IconTextView>(R.id.reviewLastVisitIcon).apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.dark_blue
                        )
                    )
                }
                requireView().findViewById<TextView>(R.id.reviewLastVisitTxt).apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.dark_blue
                        )
                    )
                }
                val date = DateTime(lastLCV.date)
                val fmt = DateTimeFormat.forPattern("MM/dd/yyyy")
                requireView().findViewById<TextView>(R.id.reviewLastVisitTxt).text =
                    "Review Last Visit " + fmt.print(date)
            }
        }

        val reviewLastVisitListener = View.OnClickListener {
            this.listener?.onLastVisitButtonClicked()
        }

        val skipFormListener = View.OnClickListener { viewModel.reactivateBeacon() }

        // LiveData delivers values only once the view lifecycle is started, so if profile already
        // holds data, the observer above overwrites this text afterwards.
        requireView().findViewById<TextView>(R.id.formSubtitle).text =
            getString(R.string.renewal_subtitle, viewModel.beaconHolder.firstName)

        requireView().findViewById<IconTextView>(R.id.reviewLastVisitIcon)
            .setOnClickListener(reviewLastVisitListener)
        requireView().findViewById<TextView>(R.id.reviewLastVisitTxt)
            .setOnClickListener(reviewLastVisitListener)

        requireView().findViewById<IconTextView>(R.id.skipFormIcon)
            .setOnClickListener(skipFormListener)
        requireView().findViewById<TextView>(R.id.skipFormIconTxt)
            .setOnClickListener(skipFormListener)

        requireView().findViewById<LinearLayout>(R.id.introDrawableSection)
            .setOnTouchListener(this)

        requireView().findViewById<ImageView>(R.id.lcvIntroBackArrow)
            .setOnClickListener { listener?.onBackArrowClicked() }

        requireView().findViewById<LCVLastMonthDescriptionComponent>(R.id.lcvLastMonthDescription)
            .setOnDescriptionTextChangedListener(this)

        // With focus disabled, a tap does not open the keyboard on the field; the click listener
        // below moves the whole section up instead.
        requireView().findViewById<LCVLastMonthDescriptionComponent>(R.id.lcvLastMonthDescription)
            .editText.isFocusable = false

        requireView().findViewById<LCVLastMonthDescriptionComponent>(R.id.lcvLastMonthDescription)
            .editText.setOnClickListener {
            // Passing this as the callback makes onAnimationEnd call onScrolledToTheTop(true) once
            // the section reaches -1.0 of the header height.
            animateIntroDrawable(FULL_COVERED_POSITION, this)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails immediately at attach time.
        if (context is LCVIntroFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LCVIntroFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        viewModel.profile.removeObservers(this)
        viewModel.lastLCV.removeObservers(this)
    }

    /**
     * Relies on requireView, so it may run only after the view exists, as it does from
     * onViewCreated.
     */
    private fun setupFonts() {
        Fonts.apply(
            context,
            arrayOf<View>(
                requireView().findViewById<TextView>(R.id.skipFormIconTxt),
                requireView().findViewById<TextView>(R.id.reviewLastVisitTxt)
            ), "manrope-semibold.otf"
        )

        Fonts.apply(
            context, arrayOf<View>(
                requireView().findViewById<TextViewWithTypeface>(R.id.lcvToolbarTitle),
                requireView().findViewById<TextView>(R.id.formSubtitle),
            ), "manrope-regular.otf"
        )

        Fonts.apply(
            context, arrayOf<View>(
                requireView().findViewById<TextViewWithTypeface>(R.id.lcvToolbarSubtitle),
                requireView().findViewById<TextView>(R.id.formTitle),
                requireView().findViewById<TextView>(R.id.navTitle),
            ), "manrope-extrabold.otf"
        )
    }

    override fun descriptionTextChanged(description: String) {
        // Every edit is pushed straight into the shared view model, so the activity sees the text
        // without waiting for a submit.
        viewModel.lastMonthDescription.value = description
    }

    /**
     * The description component forwards its touches here, so a drag that starts on it moves the
     * drawable section through the same onTouch logic.
     */
    override fun handleTouchEvent(motionEvent: MotionEvent) {
        val v = requireView().findViewById<LinearLayout>(R.id.introDrawableSection)
        onTouch(v, motionEvent)
    }

    /**
     * Every branch returns true, so the view consumes the whole gesture and keeps receiving events
     * until ACTION_UP.
     */
    override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        val dragable = requireView().findViewById<LinearLayout>(R.id.introDrawableSection)
        var params: LinearLayout.LayoutParams =
            dragable.layoutParams as LinearLayout.LayoutParams
        var left = params.leftMargin
        var bottom = params.bottomMargin
        var right = params.rightMargin
        var top = params.topMargin
        val layout = requireView().findViewById<ConstraintLayout>(R.id.introHeaderSection)
        val containerHeight = layout.height
        when (motionEvent.actionMasked) {

            MotionEvent.ACTION_DOWN -> {
                // The margin is captured at the same moment as the finger position, so the move
                // deltas are applied to where the section actually was.
                initDragYCoordinate = motionEvent.getY(0)
                introTopMargin = params.topMargin.toFloat() * 1.0F
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                return true
            }
            MotionEvent.ACTION_UP -> {

                // Example: top margin -480 with header height 1000 gives -0.48; -700 gives -0.70;
                // -300 gives -0.30.
                val newTopMargin = Math.round((top.toDouble() / containerHeight) * 100.0) / 100.0
                when {
                    // -0.70 falls here, handing control to the host without animating or asking
                    // for the keyboard.
                    newTopMargin <= TRANSITION_POSITION -> {
                        this.listener?.onScrolledToTheTop()
                        return true
                    }

                    // -0.48 falls here and animates to -0.45 of the header height, which is -450
                    // px for a 1000 px header.
                    newTopMargin <= PARTIALLY_COVERED_INTRO_POSITION -> {
                        animateIntroDrawable(PARTIALLY_COVERED_INTRO_POSITION)
                        return true
                    }

                    // -0.30 falls here and animates back to -0.12, which is -120 px.
                    newTopMargin > PARTIALLY_COVERED_INTRO_POSITION -> {
                        animateIntroDrawable(UNCOVERED_INTRO_POSITION)
                        return true
                    }
                }
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // getY is relative to the touched view, which moves with its margin, so each event
                // adds the finger's offset since the last reposition. Example: start 200, event at
                // 170, so the margin drops by 30.
                introTopMargin += (motionEvent.getY(0) - initDragYCoordinate)

                when {
                    // Moving down is capped at the header height: with a 1000 px header, a margin
                    // of 1010 gives 1.01 and is not applied. Upward moves have no limit here.
                    !(introTopMargin.toDouble() / containerHeight <= 1) -> {
                        return true
                    }
                    else -> {
                        params.setMargins(
                            left,
                            introTopMargin.toInt(),
                            right,
                            bottom
                        )
                        requireView().findViewById<LinearLayout>(R.id.introDrawableSection)
                            .layoutParams = params
                        return true
                    }
                }
            }
            else -> return true
        }
    }

    /**
     * thresholdMargin is a fraction of the header height, not pixels. Any exception is logged
     * rather than rethrown, so a failed animation leaves the section where it is.
     */
    private fun animateIntroDrawable(
        thresholdMargin: Double,
        callback: Animation.AnimationListener? = null
    ) {
        try {
            val layout = requireView().findViewById<ConstraintLayout>(R.id.introHeaderSection)
            val containerHeight = layout.height
            // Example: -0.45 with a 1000 px header gives a target margin of -450.0.
            val newMarginTopDouble = (thresholdMargin * containerHeight)
            var dragable =
                requireView().findViewById<LinearLayout>(R.id.introDrawableSection)
            var params: LinearLayout.LayoutParams =
                dragable.layoutParams as LinearLayout.LayoutParams
            val a: Animation = getAnimationForMargin(
                newMarginTopDouble,
                callback
            )
            requireView().findViewById<LinearLayout>(R.id.introDrawableSection)
                .startAnimation(a)

        } catch (e: Exception) {
            // Sends the error with the current session data to the crash reporter, then also
            // writes it to logcat.
            CrashlyticsHelper().apply {
                logError(e, UserSessionData(context))
            }
            Log.e("LCVForm", "Error While animating scroll", e)
        }
    }

    private fun getAnimationForMargin(
        newMarginTop: Double,
        callback: Animation.AnimationListener?
    ): Animation {
        val dragable = requireView().findViewById<LinearLayout>(R.id.introDrawableSection)

        val a: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // The current margin is read again on every frame, so each step covers a share of
                // the distance that remains. From -120 toward -450 at interpolatedTime 0.5, the
                // step is |-450 - (-120)| * 0.5 = 165, giving -285.
                var params: LinearLayout.LayoutParams =
                    dragable.layoutParams as LinearLayout.LayoutParams
                val interruptedTopMargin: Int = params.topMargin
                val margin =
                    (newMarginTop - interruptedTopMargin.toDouble()) * interpolatedTime
                // Both branches move toward the target by the same amount. At interpolatedTime 1
                // the step equals the whole remaining distance, so the last frame lands on the
                // target apart from toInt truncation.
                val newTopMargin = when {
                    interruptedTopMargin.toDouble() <= newMarginTop -> {
                        (interruptedTopMargin + abs(margin)).toInt()
                    }
                    interruptedTopMargin.toDouble() > newMarginTop -> (interruptedTopMargin - abs(margin)).toInt()
                    else -> interruptedTopMargin
                }
                params.topMargin = newTopMargin
                dragable.layoutParams = params
            }
        }
        // Each snap or slide runs for half a second regardless of the distance covered.
        a.duration = 500L

        // Only callers that pass a listener get end events; the drag-release snaps pass none, so
        // they never trigger onScrolledToTheTop(true).
        if (callback != null) a.setAnimationListener(callback)

        return a
    }

    /**
     * Reached only for the full-cover animation started by tapping the description field, so
     * showKeyboard is true there.
     */
    override fun onAnimationEnd(animation: Animation?) {
        this.listener?.onScrolledToTheTop(true)
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}

    interface LCVIntroFragmentListener {
        fun onLastVisitButtonClicked()
        fun onBackArrowClicked()
        /**
         * The drag-release path uses the default false; only the end of the tap-triggered
         * animation passes true.
         */
        fun onScrolledToTheTop(showKeyboard: Boolean = false)
    }

    companion object {
        /**
         * Top-margin targets as fractions of the header height; more negative values slide the
         * section further up over the header, in the order -0.12, -0.45, -0.65, -1.0.
         */
        val UNCOVERED_INTRO_POSITION = -0.12
        val PARTIALLY_COVERED_INTRO_POSITION = -0.45
        val FULL_COVERED_POSITION = -1.0
        val TRANSITION_POSITION = -0.65

        /**
         * Creates a new instance of this fragment.
         */
        @JvmStatic
        fun newInstance() =
            LCVIntroFragment().apply {
                // An empty bundle is attached; no argument is read back in this fragment.
                arguments = Bundle()
            }
    }
}
