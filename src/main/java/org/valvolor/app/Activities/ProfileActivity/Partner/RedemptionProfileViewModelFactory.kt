/*
 * Builds the redemption profile ViewModel for one beacon. At creation it takes the user data and
 * current city subdomain from the session, wraps them in a RedemptionProfileRepository, and passes
 * that in along with the beacon ID and nearby flag.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.app.Utils.UserSessionData

class RedemptionProfileViewModelFactory(val beaconID: String,
                                        val isNearBy: Boolean,
                                        val sessionData: UserSessionData) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Session values are read when create runs, not when the factory is constructed.
        val userData = sessionData.userData
        val cityName = sessionData.currentCitySubdomain

        val repository = RedemptionProfileRepository(userData, cityName)
        // modelClass is not consulted; each request yields a RedemptionProfileViewModel cast to T.
        return RedemptionProfileViewModel(beaconID, isNearBy, userData, repository) as T
    }
}
