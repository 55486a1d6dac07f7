/*
 * Lets ViewModelProvider build LifeUpdatesViewModel, which needs the beacon holder, the session's
 * user data and the repository passed to this factory. The result is cast to T without a check.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class LifeUpdatesViewModelFactory(
        private val beaconHolder: BeaconHolder,
        private val repository: LifeUpdatesRepository,
        private val sessionData: UserSessionData)
    : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Every requested modelClass gets a LifeUpdatesViewModel, backed by the repository
        // given to this factory.
        return LifeUpdatesViewModel(beaconHolder, sessionData.userData, repository) as T
    }
}
