/*
 * Hosts the onboarding flow in one container, swapping the intro, city-selection and
 * authentication fragments whenever the view model's nextFormStep LiveData emits a step. Fragments
 * and the city callback call nextStep or goBack, which only ask the view model to change step; the
 * step observer decides which screen to show. Google results arrive through onActivityResult and
 * Facebook results through the helper callbacks. Both paths end in onSuccess, which marks the
 * login as OAuth so step 2 submits the form instead of showing the auth screen. When signedInUser
 * emits, the user and token go into session data, the app navigates onward and this activity
 * finishes.
 */
package org.valvolor.app.Activities.OnboardingView

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.auth.api.Auth
import org.valvolor.api.Models.City
import org.valvolor.api.Models.SignInUser
import org.valvolor.api.Models.User
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.OnboardingView.Authentication.AuthenticationFragment
import org.valvolor.app.Activities.OnboardingView.CitySelection.CitySelectionFragment
import org.valvolor.app.Activities.OnboardingView.Intro.IntroFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.app.Utils.FacebookSignInHelper
import org.valvolor.app.Utils.GoogleSignInHelper
import org.valvolor.app.Utils.UserSessionData

class OnboardingActivity : BaseActivity(), OnboardingViewListener, CitySelectionFragment.CitySelectionFragmentListener, FacebookSignInHelper.SignInResultCallback {

    /**
     * Cache for the getter below, filled on first access.
     */
    private var onboardingViewModel: OnboardingViewModel? = null

    override val viewModel: OnboardingViewModel
        get() {
            // ViewModelProviders returns the same instance for this activity across configuration
            // changes, so the factory and its user type only matter when the view model is first
            // created.
            if (onboardingViewModel == null) {
                val sessionData = UserSessionData(this)
                // The CITYGOER flavor signs in as "SAMARITAN"; every other flavor uses "PARTNER".
                val userType = if (AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.CITYGOER) "SAMARITAN" else "PARTNER"
                onboardingViewModel = ViewModelProviders.of(this, OnboardingViewModelFactory(sessionData.userData, userType)).get(OnboardingViewModel::class.java)
            }
            return onboardingViewModel!!
        }
    private var sessionData: UserSessionData? = null
    private lateinit var googleSignInHelper: GoogleSignInHelper
    private lateinit var facebookHelper: FacebookSignInHelper
    /**
     * Set once the city or auth screen has been shown. A step-0 emission before then does not
     * replace the intro fragment that onCreate already added.
     */
    private var userHasMoveFoward = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        this.sessionData = UserSessionData(this)

        // The intro is added before any observer is registered, so the first screen does not
        // depend on a step emission.
        loadIntroFragment()
        loadOnboarding()
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel!!.nextFormStep.removeObservers(this)
        viewModel!!.signedInUser.removeObservers(this)
    }

    private fun loadIntroFragment() {
        val fragment = IntroFragment.newInstance()
        // Each screen replaces the previous one and is pushed with its tag as the back-stack name.
        // commitAllowingStateLoss lets the commit run even after state is saved, at the cost of
        // the transaction possibly not being restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.onboardingContainer, fragment, INTRO_FRAGMENT_TAG)
                .addToBackStack(INTRO_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    private fun loadCitySelectionFragment() {
        userHasMoveFoward = true
        val layout = findViewById<FrameLayout>(R.id.onboardingContainer)
        // Only the container gets a white background here; the auth screen sets the window
        // background instead.
        layout.background = ColorDrawable(ContextCompat.getColor(this, R.color.white))
        val fragment = CitySelectionFragment.newInstance(true)
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left)
                .replace(R.id.onboardingContainer, fragment, CITY_SELECTION_FRAGMENT_TAG)
                .addToBackStack(CITY_SELECTION_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    private fun loadAuthFragment() {
        userHasMoveFoward = true
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.white)))
        val fragment = AuthenticationFragment()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left)
                .replace(R.id.onboardingContainer, fragment, AUTH_FRAGMENT_TAG)
                .addToBackStack(AUTH_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    fun goBack() {
        viewModel!!.previousStep()
    }

    /**
     * super is not called, so the system neither pops fragments nor finishes the activity; moving
     * back is left to the view model's step.
     */
    override fun onBackPressed() {
        goBack()
    }

    override fun nextStep() {
        viewModel!!.nextStep()
    }

    override fun onGoogleLogin() {
        // A new helper is created on every tap. It is only assigned here, so the Google branch of
        // onActivityResult relies on this having run in the same activity instance.
        googleSignInHelper = GoogleSignInHelper(this)
        startActivityForResult(googleSignInHelper.signInIntent, GoogleSignInHelper.GOOGLE_SIGN_IN)
    }

    override fun onFacebookLogin() {
        // Outside the Citygoer flavor the Facebook button does nothing.
        if (AppFlavorController.getInstance().isCitygoerApp) {
            facebookHelper = FacebookSignInHelper(this, this)
            facebookHelper.signInWithFacebook()
        }
    }

    /**
     * Shared by the Google and Facebook paths. The OAUTH_LOGIN_TYPE marker makes the step-2 branch
     * submit the form directly.
     */
    override fun onSuccess(user: SignInUser) {
        viewModel!!.userAuthData = user
        viewModel!!.emailViewType.setValue("OAUTH_LOGIN_TYPE")
        viewModel!!.nextStep()
    }

    override fun onError(error: String) {
        Log.e(TAG, "Facebook error => $error")
        // Published through the error LiveData, so the observer in loadOnboarding shows the
        // dialog.
        viewModel!!.error.setValue(SamaritanErrorBuilder().setMessage("Error while trying to connect to facebook").setDisplayMessage("Error while trying to connect to facebook").setShouldReport(true).build())
    }

    override fun onCancel() {
        // A cancelled Facebook login only logs and leaves the step unchanged.
        Log.d(TAG, "Cancelled")
    }

    private fun loadOnboarding() {
        // The step is reset and data loading started before the observers are attached.
        viewModel!!.resetFormStep()
        viewModel!!.loadData()

        viewModel!!.nextFormStep.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                Log.d(TAG, "nextStep => $integer")
                // Step 0 means intro, 1 city selection, 2 authentication or direct submission.
                if (integer != null && integer!! == 0) {
                    if (userHasMoveFoward) {
                        loadIntroFragment()
                    }
                } else if (integer != null && integer!! == 1) {
                    loadCitySelectionFragment()
                } else if (integer != null && integer!! == 2) {
                    if (viewModel!!.emailViewType.getValue() == "OAUTH_LOGIN_TYPE") {
                        viewModel!!.submitForm()
                    } else {
                        // Only move to the auth screen when going forward
                        val difference = viewModel!!.currentFormStep.getValue()!! - integer
                        if (difference < 0) {
                            loadAuthFragment()
                        }
                    }
                }

                // Only steps 0 and 1 are recorded as the current step. Step 2 is not stored by
                // this observer, so the difference check above keeps comparing against the last
                // recorded step.
                if (integer!! < 2) {
                    viewModel!!.currentFormStep.setValue(integer)
                }
            }
        })

        viewModel!!.signedInUser.observe(this, object : Observer<User> {
            override fun onChanged(user: User?) {
                // The user and session token are persisted before navigating, so the next screen
                // finds them in session data.
                if (user != null) {
                    val sessionData = UserSessionData(this@OnboardingActivity)
                    sessionData.userData = user
                    sessionData.sessionToken = user.sessionToken

                    // The first-time-user screen is shown only to new Citygoer users once a
                    // feature holder has loaded; everyone else goes to the permission screen.
                    if (AppFlavorController.getInstance().isCitygoerApp && user.isNewUser && viewModel!!.featureHolder != null) {
                        AppNavigator.getInstance().goToFTUX(this@OnboardingActivity, viewModel!!.featureHolder)
                    } else {
                        AppNavigator.getInstance().goToPermissionActivity(this@OnboardingActivity)
                    }

                    // Finishing removes onboarding from the back stack after navigation.
                    finish()
                }
            }
        })

        viewModel!!.error.observe(this, object : Observer<Throwable> {
            override fun onChanged(throwable: Throwable?) {
                // Null emissions are ignored, so clearing the error shows no dialog.
                if (throwable != null) {
                    showErrorDialog(throwable)
                }
            }
        })

        viewModel!!.loadingStatus.observe(this, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean) {
                showLoadingDialog(aBoolean)
            }
        })
    }

    /**
     * The chosen city is stored in session data and in the view model before advancing, so later
     * requests use its subdomain.
     */
    override fun citySelected(city: City) {
        val sessionData = UserSessionData(this)
        sessionData.setCurrentSubdomain(city.subdomainName)
        sessionData.currentCityName = city.name
        viewModel!!.setSelectedSubdomain(city.subdomainName)

        nextStep()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("OLF", "requestCode => $requestCode\tresultCode => $resultCode\tdata => $data")
        // 9010 is the Google sign-in request; everything else goes to Facebook
        if (requestCode == GoogleSignInHelper.GOOGLE_SIGN_IN) {
            // A null result intent is replaced with an empty Intent so the parser always gets an
            // argument.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data ?: Intent())
            // The helper is marked done before the result is checked, on both the success and the
            // failure path.
            googleSignInHelper.done()

            if (result != null && result.isSuccess) {
                val acct = result.signInAccount
                val email = acct!!.email
                // The Google ID token is sent with this auth type, along with the account's email
                // and names.
                val authType = "GOOGLE_AUTH_TOKEN"
                val authToken = acct.idToken

                val firstName = acct.givenName
                val lastName = acct.familyName
                Log.d("OLF", "authType = $authType")
                val user = SignInUser(email, authType, authToken, firstName, lastName)
                onSuccess(user)
            } else {
                val message: String
                // The status code is added to the message only when a result object exists.
                if (result != null) {
                    val status = result.status
                    message = "Whoops there was an error, Google sign in failed with code " + status.statusCode
                } else {
                    message = "Whoops there was an error, Google sign in failed"
                }
                viewModel!!.error.setValue(SamaritanErrorBuilder().setDisplayMessage(message).setMessage(message).setShouldReport(true).build())
            }
        } else {
            // Every other request code goes to the Facebook helper, which is only assigned in
            // onFacebookLogin on the Citygoer flavor.
            facebookHelper.forwardResult(requestCode, resultCode, data)
            Log.d("OLF", "SHOULD RECEIVE SOMETHING HERE!!!")
        }
    }

    companion object {
        /**
         * The three fragment tags double as back-stack entry names.
         */
        private val TAG = "ONBOARDING"
        private val INTRO_FRAGMENT_TAG = "INTRO_FRAGMENT_TAG"
        private val CITY_SELECTION_FRAGMENT_TAG = "CITIES_FRAGMENT"
        private val AUTH_FRAGMENT_TAG = "AUTH_FRAGMENT"
    }
}
