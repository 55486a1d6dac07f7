/*
 * Builds the visit form's view model from the current session. It reads the user and session
 * token, and creates an LCVFormRepository from the token, the user's API token and the current
 * city subdomain. It then passes that repository to the view model along with the beacon holder.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class LCVFormViewModelFactory(val beaconHolder: BeaconHolder, val sessionData: UserSessionData): ViewModelProvider.NewInstanceFactory() {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        val user = sessionData.userData
        val sessionToken = sessionData.sessionToken
        val repository = LCVFormRepository(sessionToken, user.apiToken, sessionData.currentCitySubdomain)
        // An LCVFormViewModel is returned whatever class is requested.
        @Suppress("UNCHECKED_CAST")
        return LCVFormViewModel(beaconHolder, user, repository) as T
    }
}
