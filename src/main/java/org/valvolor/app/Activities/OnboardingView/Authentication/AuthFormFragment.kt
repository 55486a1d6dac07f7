/*
 * Shows the steps of one authentication form, one page at a time, in a pager inside the onboarding
 * flow. newInstance stores whether the form is for registration or login, and onCreate reads it
 * back. The app flavor then picks the list of step fragments. Observers on the shared view model
 * change the title when emailViewType changes and move the pager when nextFormStep changes. Each
 * step reached is written back to currentFormStep.
 */
package org.valvolor.app.Activities.OnboardingView.Authentication

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.AppFlavorController

//*****************************************************************
// Title: AuthFormFragment.kt
// Class: AuthFormFragment
// Package: org.valvolor.app.Activities.OnboardingView.Authentication
//******************************************************************
// Description:
//  Hosts Fragments associated with each authentication step
//******************************************************************
class AuthFormFragment : OnboardingFragment()
{
    companion object {
        private const val REGISTRATION_FORM = "REGISTRATION_FORM"

        /**
         * The mode goes into the arguments Bundle rather than a field, because the framework keeps
         * arguments when it recreates the fragment.
         */
        @JvmStatic
        fun newInstance(isRegistration : Boolean = true) =
            AuthFormFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(REGISTRATION_FORM, isRegistration)
                }
            }
    }

    private var registration_form : Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is missing, the form counts as registration. The arguments must be present,
        // so this fragment needs to be created through newInstance.
        registration_form = arguments!!.getBoolean(REGISTRATION_FORM, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onbording_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The CITYGOER flavor uses the shorter step lists. Any other flavor gets the partner
        // lists.
        var fragments = if(AppFlavorController.getInstance()!!.flavorType == AppFlavorController.AppFlavor.CITYGOER) {
            getCitygoerFragments()
        } else {
            getPartnerFragments()
        }

        // Setup Adapter
        requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).adapter =
            TouchLessViewPagerAdapter(
                fragments,
                childFragmentManager
            )

        // Remove Default ViewPager margin
        requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).setPageMargin(0)
        // With zero padding and no margin drawable, each page fills the pager with no gap between
        // pages.
        requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).setClipToPadding(false)
        requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).setPageMarginDrawable(null)
        requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).setPadding(0, 0, 0, 0)
        requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).setPageMarginDrawable(null)

        // Listen for Changes to Title
        viewModel!!.emailViewType.observe(this, Observer { viewType ->
            requireView().findViewById<TextViewWithTypeface>(R.id.onboardingFormTitle).text = when(viewType){
                "REGISTRATION_TYPE" -> {
                    "Create an Account"
                }
                "EMAIL_LOGIN_TYPE" -> {
                    "Welcome back."
                }
                else -> {
                    "Create an Account"
                }
            }
        })

        // Listen for new steps
        viewModel!!.nextFormStep.observe(this, Observer { idx ->
            if(idx >= 2) {
                // Step numbers are offset by two from pager positions. For example, step 2 shows
                // position 0 and step 4 shows position 2. Steps below 2 do not change the pager
                // here.
                val pos = idx-2
                Log.d("ONBOARDING", "LOADING Registration Fragment STEP => " + pos)
                requireView().findViewById<TouchLessViewPager>(R.id.registrationViewPager).setCurrentItem(pos, true)
                // currentFormStep is only updated once the pager has been asked to show the page.
                viewModel!!.currentFormStep.value = idx
            }
        })


    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // Only the nextFormStep observers are removed here. The title observer keeps its own
        // lifecycle binding.
        viewModel!!.nextFormStep.removeObservers(this)
    }

    /**
     * For registration, a names step comes before email and password. Login has two pages, so only
     * steps 2 and 3 are valid.
     */
    private fun getCitygoerFragments() : ArrayList<Fragment> {
        return if(registration_form) {
            arrayListOf(
                UserNamesFragment.newInstance(),
                EmailFragment.newInstance(registration_form),
                PasswordFragment.newInstance(registration_form)
            )
        } else {
            arrayListOf(
                EmailFragment.newInstance(registration_form),
                PasswordFragment.newInstance(registration_form)
            )
        }
    }

    /**
     * Partner registration adds an organization step between email and password. That gives four
     * pages, reached by steps 2 through 5.
     */
    private fun getPartnerFragments() : ArrayList<Fragment> {
        return if(registration_form) {
            arrayListOf(
                UserNamesFragment.newInstance(),
                EmailFragment.newInstance(registration_form),
                PartnerOrganizationFragment.newInstance(),
                PasswordFragment.newInstance(registration_form)
            )
        } else {
            arrayListOf(
                EmailFragment.newInstance(registration_form),
                PasswordFragment.newInstance(registration_form)
            )
        }

    }
}
