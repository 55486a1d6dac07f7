/*
 * Builds the redemption history view model from the beacon holder and the session's user data and
 * current city subdomain.
 */
package org.valvolor.app.Activities.RedemptionHistoryActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class RedemptionHistoryViewModelFactory(
    private val beaconHolder: BeaconHolder,
    private val repository: RedemptionHistoryRepository,
    private val sessionData: UserSessionData
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        val userData = sessionData.userData
        val currentCitySubdomain = sessionData.currentCitySubdomain

        // A new repository is built here from the session's user and subdomain. The result is cast
        // to T without a check, whatever class was requested.
        return RedemptionHistoryViewModel(
            beaconHolder,
            sessionData.userData,
            RedemptionHistoryRepository(
                userData, currentCitySubdomain
            )
        ) as T
    }
}
