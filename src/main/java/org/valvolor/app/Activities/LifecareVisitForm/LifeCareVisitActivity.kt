/*
 * Hosts the life care visit flow in one screen by swapping an intro fragment, a form fragment and
 * a finished splash fragment inside lcvFragmentContainer, all sharing one LCVFormViewModel built
 * from the BeaconHolder passed in the intent. The fragments call back through the listener
 * methods, and those callbacks change view model state or replace fragments. The activity reacts
 * through LiveData observers registered in onCreate: loading toggles the loader, the step value
 * finishes the screen or asks before leaving, and a new submit response marks the form finished,
 * which shows the splash. From the splash, the profile button refreshes the beacon sighting and
 * closes with result 2.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointWrapper
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.LCVFormContainerFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.app.Utils.UserSessionData

/**
 * Implements the intro, form and splash fragment listeners, so each fragment's buttons end up in
 * the overrides at the bottom of this class.
 */
class LifeCareVisitActivity : BaseActivity(),
    LCVIntroFragment.LCVIntroFragmentListener,
    LCVFormContainerFragment.LCVFormFragmentListener,
    LCVFinishedSplashFragment.LCVFinishedSplashFragmentListener {

    /**
     * Built while the activity object is constructed, before onCreate, because the view model
     * factory and the organization name both read it.
     */
    val userSessionData: UserSessionData = UserSessionData(this)

    /**
     * Set when the step reaches 1 and cleared on Leave, so the leave confirmation dialog only
     * appears after the form has actually been shown.
     */
    private var hasStartedForm: Boolean = false
    /**
     * Assigned through getViewModel in onCreate; the many non-null assertions below assume
     * onCreate has run.
     */
    private var viewModel: LCVFormViewModel? = null

    //constants
    companion object {
        /**
         * Key under which callers must put the BeaconHolder Parcelable; getProfile fails if it is
         * missing or of another type.
         */
        const val BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA"
        private const val INTRO_FRAGMENT_TAG = "INSTRO_FRAGMENT_TAG"
        /**
         * Each tag doubles as the fragment tag and the back stack entry name.
         */
        private const val FORM_FRAGMENT_TAG = "FORM_FRAGMENT_TAG"
    }

    //LifeCycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_life_care_visit)

        // getViewModel only builds the model while the field is still null, and ViewModelProviders
        // returns the retained instance after recreation, so form state survives rotation.
        viewModel = getViewModel(getProfile())

        // Falls back to a fixed label when the session has no partner name.
        viewModel?.organizationName = if(userSessionData.userData.partnerName != null) userSessionData.userData.partnerName else "Community Partner"

        // While loading, the fragment container is disabled and the full screen loader is shown; a
        // false value reverses both.
        viewModel!!.loadingStatus.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(isLoading: Boolean) {
                    val loaderVisibility = if (isLoading) View.VISIBLE else View.GONE
                    val lcvFragmentContainer = this@LifeCareVisitActivity.findViewById<LinearLayout>(
                        R.id.lcvFragmentContainer
                    )
                    lcvFragmentContainer.isEnabled = !isLoading

                    val fullScreenLoader =
                        this@LifeCareVisitActivity.findViewById<FullScreenLoader>(R.id.lcvLoader)
                    fullScreenLoader.setVisibility(loaderVisibility)
                }
            })

        // Values held from before recreation were already handled, and the restored fragments
        // already show their result.
        val restoredResponse = if (savedInstanceState != null) viewModel!!.submitResponse.value else null
        // After recreation, formFinished may still hold true and would be replayed to the new
        // observer, so the first replayed true is swallowed here to avoid stacking a second splash
        // fragment.
        var restoredFinish = savedInstanceState != null && viewModel!!.formFinished.value == true

        viewModel!!.formFinished.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(formFinished: Boolean) {
                    // Only the first replayed true is skipped; any later true shows the splash as
                    // usual.
                    if (formFinished && restoredFinish) {
                        restoredFinish = false
                    } else if (formFinished) {
                        showFinishSplashScreen()
                    }
                }
            })

        // Step -1 closes the screen, step 1 records that the form started, and step 0 asks for
        // confirmation only if the form was started; null is ignored.
        viewModel!!.formStep.observe(
            this,
            object : Observer<Int> {
                override fun onChanged(currentStep: Int?) {
                    if (currentStep == null) {
                        return
                    }
                    when (currentStep) {
                        -1 -> finish()

                        0 -> {
                            if (hasStartedForm) {
                                AlertDialog.Builder(this@LifeCareVisitActivity)
                                    .setTitle("Are you sure to leave this page")
                                    .setMessage("Notes will not be saved")
                                    .setPositiveButton("Stay",
                                                       object : DialogInterface.OnClickListener {
                                                           override fun onClick(
                                                               dialog: DialogInterface?,
                                                               which: Int
                                                           ) {
                                                               // Stay advances the step again, which takes the flow
                                                               // back off step 0.
                                                               viewModel!!.nextStep()
                                                           }
                                                       })
                                    .setNegativeButton("Leave",
                                                       object : DialogInterface.OnClickListener {
                                                           override fun onClick(
                                                               dialog: DialogInterface?,
                                                               which: Int
                                                           ) {
                                                               // Leave resets the view model and shows the intro
                                                               // fragment, then clears the flag so a later step 0
                                                               // does not prompt again.
                                                               goBackToIntro()
                                                               hasStartedForm = false
                                                           }
                                                       })
                                    .create()
                                    .show()
                            }
                        }
                        1 -> {
                            hasStartedForm = true
                        }
                    }
                }
            }
        )

        // A null or blank message hides the banner, and any other text shows it with that text.
        viewModel!!.errorMessage.observe(
            this,
            object : Observer<String?> {
                override fun onChanged(errorMessage: String?) {
                    val errorMessageText =
                        this@LifeCareVisitActivity.findViewById<TextView>(R.id.errorMessageText)
                    errorMessageText.text = errorMessage

                    // Tapping the banner sets an empty string, which lands in this branch and
                    // hides it.
                    if (errorMessage == null || errorMessage.isBlank()) {
                        val errorMessageContainer =
                            this@LifeCareVisitActivity.findViewById<ConstraintLayout>(R.id.errorMessageContainer)
                        errorMessageContainer.visibility = View.GONE
                    } else {
                        val errorMessageContainer =
                            this@LifeCareVisitActivity.findViewById<ConstraintLayout>(R.id.errorMessageContainer)
                        errorMessageContainer.visibility = View.VISIBLE
                    }
                }
            }
        )

        viewModel!!.achievedGoal.observe(
            this,
            object : Observer<GoalAction?> {
                override fun onChanged(achievedGoal: GoalAction?) {
                    if (achievedGoal != null) {
                        Toast.makeText(
                            this@LifeCareVisitActivity,
                            "Goal action achieved, show goal action screen...",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        // Each non-null goal gets one toast, then the view model is told to
                        // dismiss it.
                        viewModel!!.dismissAchievedGoal()
                    }
                }
            }
        )

        viewModel!!.submitResponse.observe(
            this,
            object : Observer<LCVFormRepository.LCVFormSubmitResponse?> {
                override fun onChanged(submitResponse: LCVFormRepository.LCVFormSubmitResponse?) {
                    // Identity comparison with the value held before recreation skips a response
                    // that was already shown, so only a newly set response shows the toast and
                    // finishes the form.
                    if (submitResponse != null && submitResponse !== restoredResponse) {
                        Toast.makeText(this@LifeCareVisitActivity, "Form Submitted", Toast.LENGTH_LONG).show()
                        // This feeds the formFinished observer above, which replaces the form with
                        // the splash fragment.
                        viewModel!!.formFinished.setValue(true)
                    }
                }
            }
        )

        findViewById<ConstraintLayout>(R.id.errorMessageContainer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel!!.errorMessage.value = ""
            }
        })

        // On recreation the FragmentManager restores the fragments it had, so the intro is only
        // added on a fresh start.
        if (savedInstanceState == null) {
            loadIntroFragment()
        }

        //load last lcv task
        viewModel!!.loadLastLCV()
    }

    /**
     * Drops every observer that used this activity as owner on each of the six LiveData fields.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel!!.loadingStatus.removeObservers(this)
        viewModel!!.formFinished.removeObservers(this)
        viewModel!!.formStep.removeObservers(this)
        viewModel!!.errorMessage.removeObservers(this)
        viewModel!!.achievedGoal.removeObservers(this)
        viewModel!!.submitResponse.removeObservers(this)
    }

    /**
     * Handle backpressed depending on the step
     */
    override fun onBackPressed() {
        // Throws if formStep has no value yet; back press never calls super, so the fragment back
        // stack entries are not popped by it.
        if (viewModel!!.formStep.value!! == LCVFormViewModel.INTRO_STEP) {
            finish()

        } else {
            // Delegates to the view model rather than this activity's goBackToIntro, so the
            // fragment swap depends on the step observers.
            viewModel!!.goBackToIntro()
        }
    }


    //Helper Methods

    private fun showFinishSplashScreen() {
        // Requires the view model to hold a beaconHolder, otherwise this throws.
        val splashFragment: LCVFinishedSplashFragment =
            LCVFinishedSplashFragment.newInstance(viewModel!!.beaconHolder!!)

        // commitAllowingStateLoss lets the swap happen even after state was saved, at the cost
        // that it may be lost if the activity is then recreated.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.animator.fade_in,
                                 R.animator.fade_out)
            .replace(R.id.lcvFragmentContainer, splashFragment, "SPLASH_FRAGMENT")
            .addToBackStack("SPLASH_FRAGMENT")
            .commitAllowingStateLoss()
    }

    /**
     * Refreshes the sighting for the holder's beacon id, then closes with result code 2 for the
     * caller to act on.
     */
    private fun reloadHolderAndFinish(beaconHolder: BeaconHolder) {
        BeaconManager.getInstance().refreshBeaconSighting(beaconHolder!!.getBeaconId())
        setResult(2)
        finish()
    }

    //getters
    fun getViewModel(profile: BeaconHolder): LCVFormViewModel {

        // Caches the first instance so later calls ignore the profile argument.
        if (this.viewModel == null) {
            this.viewModel = ViewModelProviders.of(
                this,
                LCVFormViewModelFactory(profile, userSessionData)
            )
                .get(LCVFormViewModel::class.java)
        }

        return this.viewModel!!
    }

    fun getProfile(): BeaconHolder {
        // Throws if the intent has no extras, and the cast throws if the extra is not a
        // BeaconHolder.
        return intent.extras!!.getParcelable<Parcelable>(BEACON_HOLDER_EXTRA) as BeaconHolder
    }

    //Fragment Methods

    private fun loadIntroFragment(loadAnimation: Boolean = false) {

        val LCVIntroFragment = LCVIntroFragment.newInstance()
        val FragName = INTRO_FRAGMENT_TAG
        val transaction = supportFragmentManager.beginTransaction()

        // Animations are skipped on the first load and used when returning from the form.
        if (loadAnimation)
            transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)

        transaction.replace(R.id.lcvFragmentContainer, LCVIntroFragment, FragName)
            .addToBackStack(FragName)

        transaction.commitAllowingStateLoss()
    }

    private fun loadlcvForm(showKeyboard: Boolean = false) {

        val lcvFragment: LCVFormContainerFragment =
            LCVFormContainerFragment.newInstance(showKeyboard)
        val FragName: String = FORM_FRAGMENT_TAG

        // The view model is told the form started before the fragment transaction, so its state is
        // set by the time the form fragment attaches.
        viewModel!!.startForm()

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.animator.fade_in,
                                 R.animator.fade_out)
            .replace(R.id.lcvFragmentContainer, lcvFragment, FragName)
            .addToBackStack(FragName)
            .commitAllowingStateLoss()
    }

    //Fragment interface methods
    override fun onLastVisitButtonClicked() {
        // Does nothing when no previous visit has been loaded by loadLastLCV.
        if (viewModel!!.lastLCV.value != null) {
            AppNavigator.getInstance()
                .goToTouchpoint(this, (viewModel!!.lastLCV.value)!!)
        }
    }

    /**
     * The intro fragment reports being scrolled to the top, which opens the form and passes on
     * whether the keyboard should show.
     */
    override fun onScrolledToTheTop(showKeyboard: Boolean) {
        loadlcvForm(showKeyboard)
    }

    override fun onBackArrowClicked() {
        finish()
    }

    /**
     * Safe call so a reset is skipped if no view model exists, while the intro fragment is still
     * loaded with animation.
     */
    override fun goBackToIntro() {
        viewModel?.resetState()
        loadIntroFragment(true)
    }

    override fun onProfleButtonClicked() {
        // Prefers the holder returned by the submit response and falls back to the holder the form
        // started with; either must be non-null.
        val holder = if (viewModel!!.submitResponse.value != null)
                viewModel!!.submitResponse.value!!.holder!!
        else
            viewModel!!.beaconHolder!!

        reloadHolderAndFinish(holder)
    }

    override fun onLCVReviewButtonClicked() {
        // Only valid after a successful submit whose response carries a wrapper, otherwise the
        // assertions throw before navigation.
        val wrapper: TouchpointWrapper = viewModel!!
            .submitResponse
            .value!!
            .wrapper!!
        val touchpoint: Touchpoint = wrapper!!.touchpoint
        AppNavigator.getInstance()
            .goToTouchpoint(this, touchpoint.id!!)
    }
}
