/*
 * Hosts the city-picking step of onboarding. It builds the shared OnboardingViewModel from the
 * stored user data, shows the city list fragment on first creation and starts loading data. The
 * fragment reads that view model through the listener interface and reports back the city the user
 * picked. The activity then saves the city's subdomain and name in the session. It goes to
 * onboarding when no session token exists, and to the community news feed otherwise.
 */
package org.valvolor.app.Activities.OnboardingView.CitySelection

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import org.valvolor.api.Models.City
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModel
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModelFactory
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class CitySelectionActivity : AppCompatActivity(), CitySelectionFragment.CitySelectionFragmentListener {
    private lateinit var sessionData : UserSessionData
    override lateinit var viewModel : OnboardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_city_selection)
        sessionData = UserSessionData(this)

        // Assigned before the fragment is created, because the fragment's onCreate reads it
        // through viewModel.
        this.viewModel = ViewModelProviders.of(this, OnboardingViewModelFactory(sessionData.userData)).get(OnboardingViewModel::class.java)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            this.loadCitiesFragment()
        }

        this.viewModel.loadData()
    }

    override fun onResume() {
        super.onResume()

        if (this.viewModel == null) {
            this.viewModel = ViewModelProviders.of(this, OnboardingViewModelFactory(sessionData.userData)).get(OnboardingViewModel::class.java)
        }
    }

    private fun loadCitiesFragment() {
        val citiesFragment = CitySelectionFragment()
        supportFragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.citySelectionContainer, citiesFragment, "CITIES_FRAGMENT")
                .addToBackStack("CITIES_FRAGMENT")
                .commitAllowingStateLoss()
    }

    private fun nextStep() {
        if(sessionData.getSessionToken().isNullOrBlank()){
            AppNavigator.getInstance().goToOnboarding(this)
        }
        else{
            AppNavigator.getInstance().goToCommunityNewsFeed(this)
        }
    }

    override fun citySelected(city: City) {
        val userSessionData = UserSessionData(this)
        // The city is written to the session before navigating, so whichever screen opens next can
        // read the chosen subdomain and name.
        userSessionData.setCurrentSubdomain(city.getSubdomainName())
        userSessionData.setCurrentCityName(city.getName())

        nextStep()
    }

}
