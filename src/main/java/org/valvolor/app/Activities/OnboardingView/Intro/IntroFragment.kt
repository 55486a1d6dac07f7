/*
 * Shows the onboarding intro screen: a muted, looping background video, sign-in buttons chosen by
 * app flavor, and a hidden environment switch opened by tapping the logo. onViewCreated wires the
 * video, the buttons and the tap counter. If viewModel.animationHasEnded is already set, it jumps
 * straight to the final layout. Otherwise, after a two-second Rx delay, it plays an animator
 * sequence that fades the splash, lifts the logo, slides the form in by moving a guideline, and
 * sets that flag when done. The environment choice is kept under the "environments" key in
 * "VALVOLOR_SETTINGS" preferences, and saving it exits the process.
 */
package org.valvolor.app.Activities.OnboardingView.Intro

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.AppFlavorController

class IntroFragment : OnboardingFragment() {

    /**
     * Handle to the delayed call to animateIntro. It is disposed in onDetach and onDestroyView so
     * the callback does not run after the view is gone.
     */
    private var animationDisposable: Disposable? = null

    /**
     * Environment picked in the switch dialog: 0 highlights production, and any other value
     * highlights staging. It is loaded from preferences when the dialog opens and is -1 if nothing
     * was saved, which also highlights staging.
     */
    var currentEnv = 0
    /**
     * Logo taps since the last reset. The timer task sets it back to 0 five seconds after the
     * latest tap, and the tap handler resets it when it reaches 10.
     */
    var debugCounter = 0
    /**
     * One timer thread is shared by every reset task. It is cancelled in onDestroy, after which it
     * cannot schedule again.
     */
    val debugResetTimer = Timer()
    /**
     * Pending reset, kept so each new tap can cancel it and restart the five-second window.
     */
    private var debugResetTask: TimerTask? = null
    /**
     * Running intro animation, kept so onDestroyView can cancel it.
     */
    private var introAnimatorSet: AnimatorSet? = null

    companion object {

        /**
         * Milliseconds between view creation and the start of animateIntro.
         */
        private const val INTRO_DELAY = 2000L
        @JvmStatic
        fun newInstance() = IntroFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboarding_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getMedia uses activity!!, so the fragment must be attached here.
        val media = getMedia()

        loadAuthButtons()

        val videoView = requireView().findViewById<VideoView>(R.id.introVideoView)
        videoView.setVideoURI(media)

        // On completion the player is reset and the same URI is set and started again, which loops
        // the video.
        videoView.setOnCompletionListener {
            it.reset()
            videoView.setVideoURI(media)
            videoView.start()
        }

        // Once the player is prepared, both channels are set to volume 0, so the video plays
        // muted.
        videoView.setOnPreparedListener { video ->

            video.setVolume(0f, 0f)
        }

        // Returning true marks the error as handled, so VideoView neither shows its default error
        // dialog nor calls the completion listener.
        videoView.setOnErrorListener { player, what, extra -> true }

        videoView.start()

        // At 1.2 the guideline sits past the parent's bottom edge until animateIntro or
        // displayIntroWithoutAnimation moves it.
        requireView().findViewById<Guideline>(R.id.socialSignInStartGuideline).setGuidelinePercent(1.2f)

        requireView().findViewById<ConstraintLayout>(R.id.facebookSignInBtn).setOnClickListener {

            listener!!.onFacebookLogin()
        }

        requireView().findViewById<ConstraintLayout>(R.id.googleSignInBtn).setOnClickListener {

            listener!!.onGoogleLogin()
        }

        requireView().findViewById<ConstraintLayout>(R.id.partnerRegistrationBtn).setOnClickListener {

            // The registration button and emailAuthBtn both send REGISTRATION_TYPE, and the
            // sign-in button sends EMAIL_LOGIN_TYPE. The type is always written before nextStep is
            // called.
            viewModel!!.emailViewType.value = "REGISTRATION_TYPE"
            viewModel!!.nextStep()
        }

        requireView().findViewById<ConstraintLayout>(R.id.partnerSignInBtn).setOnClickListener {

            viewModel!!.emailViewType.value = "EMAIL_LOGIN_TYPE"
            viewModel!!.nextStep()
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.emailAuthBtn).setOnClickListener {

            viewModel!!.emailViewType.value = "REGISTRATION_TYPE"
            viewModel!!.nextStep()
        }

        // Tapping the logo ten times opens the environment switch dialog
        requireView().findViewById<ImageView>(R.id.brandLogo).setOnClickListener {

            debugCounter++

            try {
                // Cancelling the previous reset restarts the five-second window from this tap. For
                // example, taps at 0 s, 3 s and 7 s leave the count at 3, while any six-second
                // pause drops it to 0.
                debugResetTask?.cancel()
                val resetTask = object : TimerTask() {
                    override fun run() {
                        debugCounter = 0
                    }
                }
                debugResetTask = resetTask
                debugResetTimer.schedule(resetTask, 5000)
            } catch (e: Exception) {//ignore error
            }

            // Exact equality is used, and the count returns to 0, so each opening of the dialog
            // needs ten fresh taps.
            if (debugCounter == 10) {

                showSwitchDialog()
                debugCounter = 0
            }
        }

        // animationHasEnded lives in the view model and outlasts this view. When it is set, this
        // builds the final layout at once and animateIntro later does nothing.
        displayIntroWithoutAnimation()

        // The chain waits on the io scheduler and then switches to the main thread, so
        // animateIntro touches views on the UI thread. Both the success and the error callbacks
        // call animateIntro, so the form appears either way.
        animationDisposable = Completable.fromAction {

            Log.d("ONBOARDING", "Running Action")
        }
            .delay(INTRO_DELAY, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                Log.d("ONBOARDING", "Running Action Subscription")
                animateIntro()
            }, {

                Log.d("ONBOARDING", "Running Action Error")
                animateIntro()
            })
    }

    /**
     * Taps on staging or production only change currentEnv and the highlight. Nothing is stored
     * until save. Cancel dismisses without saving, and setCancelable(false) leaves the cancel and
     * save buttons as the only ways out.
     */
    fun showSwitchDialog() {

        val dialog = AlertDialog.Builder(requireContext()).create()
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.debug_switch_dialog, null, false)
        dialog.setView(dialogView)

        currentEnv = getStats()
        highlightSelectedView(currentEnv, dialogView)

        dialogView.findViewById<TextView>(R.id.staging_view).setOnClickListener {

            currentEnv = 1
            highlightSelectedView(currentEnv, dialogView)
        }

        dialogView.findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {

            dialog.dismiss()
        }

        dialogView.findViewById<TextView>(R.id.production_view).setOnClickListener {

            currentEnv = 0
            highlightSelectedView(currentEnv, dialogView)
        }

        dialogView.findViewById<Button>(R.id.save_btn).setOnClickListener {

            // saveStats uses commit, which writes synchronously, so the value is on disk before
            // System.exit ends the process.
            saveStats()
            System.exit(0)
        }

        dialog.setCancelable(false)
        dialog.show()
    }

    private fun highlightSelectedView(selectedEnv: Int, dialogView: View) {

        if (selectedEnv == 0) {

            dialogView.findViewById<TextView>(R.id.production_view).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.purple0))
            dialogView.findViewById<TextView>(R.id.staging_view).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {

            dialogView.findViewById<TextView>(R.id.staging_view).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.purple0))
            dialogView.findViewById<TextView>(R.id.production_view).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
    }

    private fun saveStats() {

        requireContext().getSharedPreferences("VALVOLOR_SETTINGS", Context.MODE_PRIVATE).edit().putInt("environments", currentEnv).commit()
    }

    private fun getStats(): Int {

        // Returns -1 when no environment has been saved.
        return requireContext().getSharedPreferences("VALVOLOR_SETTINGS", Context.MODE_PRIVATE).getInt("environments", -1)
    }

    override fun onDetach() {
        super.onDetach()

        // Disposing a Disposable that onDestroyView already disposed has no further effect.
        animationDisposable?.dispose()
    }

    override fun onDestroyView() {
        // The view is still attached here, so animator callbacks that run on cancel can use it.
        animationDisposable?.dispose()
        // Cancelling a running ValueAnimator also calls its end listeners. If the form animator
        // was running, this marks animationHasEnded, so the next view skips the animation.
        introAnimatorSet?.cancel()
        introAnimatorSet = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Discards any scheduled reset task and ends the timer thread.
        debugResetTimer.cancel()
        super.onDestroy()
    }

    private fun getMedia(): Uri {

        // The path after /raw/ is the numeric resource id, which the android.resource scheme
        // resolves directly.
        return Uri.parse("android.resource://" + activity!!.packageName + "/raw/" + R.raw.intro)
    }

    private fun animateIntro() {

        Log.d("ONBOARDING", "Animation Started")

        // Runs only once per view model. The form animator's end listener sets this flag.
        if (!viewModel!!.animationHasEnded) {

            // Splash alpha goes from 0.4 to 0 over two seconds.
            val videoFadeAnimator = ValueAnimator.ofFloat(0.4f, 0.0f)
            videoFadeAnimator.addUpdateListener { animation ->
                if (requireView().findViewById<FrameLayout>(R.id.introSplash) != null) requireView().findViewById<FrameLayout>(R.id.introSplash).alpha = animation.animatedValue as Float
            }
            videoFadeAnimator.duration = 2000

            // Vertical bias goes from 0.5 to 0, moving the logo from the middle to the top of its
            // constraints over one second. The layout params are reassigned each frame so the
            // change is laid out.
            val logoTranslateUpAnimator = ValueAnimator.ofFloat(0.5f, 0.0f)
            logoTranslateUpAnimator.addUpdateListener { animation ->

                val brandLogoParams = (requireView().findViewById<ImageView>(R.id.brandLogo).layoutParams as ConstraintLayout.LayoutParams)

                brandLogoParams.verticalBias = animation.animatedValue as Float

                requireView().findViewById<ImageView>(R.id.brandLogo).layoutParams = brandLogoParams
            }

            logoTranslateUpAnimator.duration = 1000

            // Heights are read when the animation starts. For example, a 600 px form in a 2000 px
            // container gives init 0.3, so the guideline moves from 1.3 to 1.0, carrying the form
            // up into view from just below the bottom edge.
            val formHeight: Float = requireView().findViewById<ConstraintLayout>(R.id.formContainer).height.toFloat()
            val screenHeight: Float = requireView().findViewById<ConstraintLayout>(R.id.uiContainer).height.toFloat()
            val init = formHeight / screenHeight
            val animationOffset = init + 1.0f

            val formAppearAnimator = ValueAnimator.ofFloat(animationOffset, 1.0f)
            formAppearAnimator.addUpdateListener { animation ->

                requireView().findViewById<ConstraintLayout>(R.id.formContainer).visibility = View.VISIBLE
                requireView().findViewById<Guideline>(R.id.socialSignInStartGuideline).setGuidelinePercent(animation.animatedValue as Float)
            }

            formAppearAnimator.duration = 1000
            formAppearAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {

                    // Hides the splash and sets the flag, so later views go through
                    // displayIntroWithoutAnimation instead.
                    requireView().findViewById<FrameLayout>(R.id.introSplash).visibility = View.GONE
                    viewModel!!.animationHasEnded = true
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })

            val animatorSet = AnimatorSet()
            // The two-second fade runs first, then the logo and form animators run together for
            // one second.
            animatorSet.play(videoFadeAnimator).before(logoTranslateUpAnimator)
            animatorSet.play(logoTranslateUpAnimator).with(formAppearAnimator)
            introAnimatorSet = animatorSet
            animatorSet.start()
        }
    }

    /**
     * Reproduces the end state of animateIntro: splash gone, form visible, guideline at 1.0 and
     * logo bias at 0.
     */
    private fun displayIntroWithoutAnimation() {

        if (viewModel!!.animationHasEnded) {

            requireView().findViewById<FrameLayout>(R.id.introSplash).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.formContainer).visibility = View.VISIBLE
            val layoutParam = requireView().findViewById<Guideline>(R.id.socialSignInStartGuideline).layoutParams as ConstraintLayout.LayoutParams
            layoutParam.guidePercent = 1.0f
            requireView().findViewById<Guideline>(R.id.socialSignInStartGuideline).layoutParams = layoutParam

            val brandLogoParam = requireView().findViewById<ImageView>(R.id.brandLogo).layoutParams as ConstraintLayout.LayoutParams
            brandLogoParam.verticalBias = 0F
            requireView().findViewById<ImageView>(R.id.brandLogo).layoutParams = brandLogoParam
        }
    }

    private fun loadAuthButtons() {

        // Each branch shows one group of buttons and hides the other. It then re-anchors the
        // title's bottom to the top of that flavor's first button. clone copies the current
        // constraints, so only that one connection changes.
        when (AppFlavorController.getInstance().flavorType) {
            AppFlavorController.AppFlavor.CITYGOER -> {
                requireView().findViewById<ConstraintLayout>(R.id.facebookSignInBtn).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.googleSignInBtn).visibility = View.VISIBLE
                requireView().findViewById<TextViewWithTypeface>(R.id.emailAuthBtn).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.partnerRegistrationBtn).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.partnerSignInBtn).visibility = View.GONE

                ConstraintSet().apply {
                    clone(requireView().findViewById<ConstraintLayout>(R.id.formContainer))
                    connect(R.id.onboardingIntroTitle, ConstraintSet.BOTTOM, R.id.facebookSignInBtn, ConstraintSet.TOP)
                    applyTo(requireView().findViewById<ConstraintLayout>(R.id.formContainer))
                }
            }
            AppFlavorController.AppFlavor.PARTNER -> {
                requireView().findViewById<ConstraintLayout>(R.id.facebookSignInBtn).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.googleSignInBtn).visibility = View.GONE
                requireView().findViewById<TextViewWithTypeface>(R.id.emailAuthBtn).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.partnerRegistrationBtn).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.partnerSignInBtn).visibility = View.VISIBLE

                ConstraintSet().apply {
                    clone(requireView().findViewById<ConstraintLayout>(R.id.formContainer))
                    connect(R.id.onboardingIntroTitle, ConstraintSet.BOTTOM, R.id.partnerRegistrationBtn, ConstraintSet.TOP)
                    applyTo(requireView().findViewById<ConstraintLayout>(R.id.formContainer))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Restarts playback each time the fragment resumes, in addition to the start in
        // onViewCreated.
        requireView().findViewById<VideoView>(R.id.introVideoView).start()
    }
}
