package org.valvolor.app.Activities.OnboardingView.Authentication

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.OnboardingView.OnboardingViewListener
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModel
import org.valvolor.app.R

//*****************************************************************
// Title: AuthenticationFragment.kt
// Class: AuthenticationFragment
// Package: org.valvolor.app.Activities.OnboardingView.Authentication
//******************************************************************
// Description:
//  Manages and switches between Login or Registration forms
//******************************************************************
class AuthenticationFragment : Fragment() {
    private var listener : OnboardingViewListener? = null

    /**
     * Set in onCreate. Any use before that throws.
     */
    private lateinit var viewModel: OnboardingViewModel

    companion object {
        /**
         * Both forms share this tag, so each replace swaps out the single AuthFormFragment held in
         * the container.
         */
        private const val REGISTRATION_FRAGMENT_TAG: String = "REGISTRATION_FRAGMENT_TAG"

        @JvmStatic
                /**
                 * Static Constructor
                 *
                 * @return New Instance of AuthenticationFragment
                 */
        fun newInstance() = AuthenticationFragment().apply {  }
    }

    /**
     * Get an instance of the fragment listener
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is OnboardingViewListener) {
            listener = context
        }else {
            // A host that does not implement OnboardingViewListener fails at attach rather than
            // later.
            throw RuntimeException(context.toString().plus(" must implement OnboardingViewModel"))
        }
    }

    /**
     * Destroy Listener and stop observing the EmailViewType
     */
    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so the fragment keeps no link to a detached activity.
        listener = null
        // Removes every observer this fragment owns on the view type.
        viewModel.emailViewType.removeObservers(this)
    }

    /**
     * Get the ViewModel from the listener when Fragment is created
     *
     * @param savedInstanceState saved state information
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onAttach runs before onCreate and either sets listener or throws, so the double-bang
        // holds here.
        viewModel = listener!!.viewModel
    }

    /**
     * Inflates the email authentication layout
     *
     * @param inflater LayoutInflater Object
     * @param container ViewGroup Parent container
     * @param savedInstanceState saved state information
     * @return new View
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_email_auth, container, false)
    }

    /**
     * Initialize View Components
     *
     * @param view View Object
     * @param savedInstanceState saved state information
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Load Fragment
        loadProperFragment(viewModel.emailViewType.value!!)

        // Listener for updates to EmailViewType. Changes the Fragment based on the current value
        viewModel.emailViewType.observe(this, Observer { type ->
            loadProperFragment(type)
        })

        //Set Listener on Registration/Login Switch Button:
        requireView().findViewById<TextViewWithTypeface>(R.id.emailViewTypeSwitcherBtn).setOnClickListener {
            // Listener on login/register toggle button
            if(viewModel.emailViewType.value == "REGISTRATION_TYPE") {
                // Setting the value notifies the observer registered above, which reloads the
                // form. The click handler itself loads nothing.
                viewModel.emailViewType.value = "EMAIL_LOGIN_TYPE"
            } else {
                viewModel.emailViewType.value = "REGISTRATION_TYPE"
            }
        }

        // Register Back Button Listener to return to previous view
        requireView().findViewById<ImageView>(R.id.onboardingBackArrow).setOnClickListener {
            // Back navigation is delegated to the view model, which owns step order.
            viewModel.previousStep()
        }
    }

    /**
     * Determine which fragment to load based on viewType
     *
     * @param viewType String that describes if the fragment needs to load a Login or Registration Form
     */
    private fun loadProperFragment(viewType : String) {
        // Callers pass a non-null value. onViewCreated force-unwraps the current type first.
        when(viewType) {
            "REGISTRATION_TYPE" -> {
                loadRegistrationFragment()
            }
            "EMAIL_LOGIN_TYPE" -> {
                loadLoginFragment()
            }
            else -> {
                // Any unrecognised view type falls back to the login form.
                loadLoginFragment()
            }
        }
    }

    /**
     * Load Registration Fragment into the fragment container
     */
    private fun loadRegistrationFragment() {
        // Each load builds a new AuthFormFragment, so its pager starts again at the first page.
        // The commit below is allowed after state is saved, so this swap may be lost if the
        // fragment is later restored.
        Log.d("ONBOARDING", "LOADING => Registration Fragment")
        // Change Button Text
        requireView().findViewById<TextViewWithTypeface>(R.id.emailViewTypeSwitcherBtn).text = "I have an account"

        // Create New Instance of Fragment
        val registrationFragment = AuthFormFragment.newInstance(true)

        // Begin transaction
        val transaction = childFragmentManager.beginTransaction()

        // Replace fragment
        transaction.replace(
            R.id.emailFragmentContainer,
            registrationFragment,
            REGISTRATION_FRAGMENT_TAG
        )

        // Commit Transaction Allowing State to Be Lost on Commit.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Load Login Fragment into the fragment container
     */
    private fun loadLoginFragment() {
        // Same single container and tag as registration. Switching forms discards any progress in
        // the previous form.
        Log.d("ONBOARDING", "LOADING => LOGIN Fragment")
        // Change Button Text
        requireView().findViewById<TextViewWithTypeface>(R.id.emailViewTypeSwitcherBtn).text = "Create Account"

        // Create New Fragment
        val loginFragment = AuthFormFragment.newInstance(false)

        // Begin Transaction
        val transaction = childFragmentManager.beginTransaction()

        // Replace fragment
        transaction.replace(
            R.id.emailFragmentContainer,
            loginFragment,
            REGISTRATION_FRAGMENT_TAG
        )

        // Commit Transaction Allowing State to Be Lost on Commit.
        transaction.commitAllowingStateLoss()
    }
}
