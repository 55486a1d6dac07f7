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

        // Every requested modelClass gets a LifeUpdatesViewModel, backed by a repository for the
        // session user and current city subdomain.
        return LifeUpdatesViewModel(beaconHolder, sessionData.userData, LifeUpdatesRepository(sessionData.userData, sessionData.currentCitySubdomain)) as T
    }
}
