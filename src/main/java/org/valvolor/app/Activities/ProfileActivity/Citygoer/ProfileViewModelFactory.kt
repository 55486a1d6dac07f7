/*
 * Builds a ProfileViewModel from the beacon ID plus the session's user data and current city
 * subdomain. It casts the result to T without checking modelClass.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.app.Utils.UserSessionData

class ProfileViewModelFactory(val beaconID: String, val sessionData: UserSessionData) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ProfileViewModel(
                beaconID,
                sessionData.userData,
                sessionData.currentCitySubdomain
        ) as T
    }
}
