/*
 * Builds a BeaconRenewalViewModel from the touchpoint ID, the shared repository and the session's
 * current city subdomain and user data; modelClass is ignored and the result is cast unchecked to
 * T.
 */
package org.valvolor.app.Activities.LifecareVisitSummary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.app.Utils.UserSessionData

class BeaconRenewalViewModelFactory(
    val touchpointID: Int,
    val sessionData: UserSessionData,
    val repository: BeaconRenewalRepository
): ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return BeaconRenewalViewModel(
            touchpointID,
            sessionData.currentCitySubdomain,
            repository,
            sessionData.userData
        ) as T
    }
}
