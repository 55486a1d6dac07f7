/*
 * Builds a RedemptionViewModel from session data. Each create call makes a new
 * RedemptionRepository from the session's user data and current city subdomain, and passes through
 * the beacon flag, holder and optional template.
 */
package org.valvolor.app.Activities.RedemptionViews

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Template
import org.valvolor.app.Utils.UserSessionData

class RedeptionViewModelFactory(
    private val isBeaconNearBy: Boolean,
    private val beaconHolder: BeaconHolder,
    val sessionData: UserSessionData,
    val template: Template?
) : ViewModelProvider.NewInstanceFactory() {


    /**
     * Ignores modelClass and always returns a RedemptionViewModel cast to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val redemptionRepository = RedemptionRepository(sessionData.userData, sessionData.currentCitySubdomain)
        @Suppress("UNCHECKED_CAST")
        return RedemptionViewModel(
            sessionData.userData,
            isBeaconNearBy,
            beaconHolder,
            redemptionRepository,
            this.template
        ) as T
    }


}
