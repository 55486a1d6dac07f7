/*
 * Builds the replacement-beacon view model from the given holder, the repository and the session's
 * userData.
 */
package org.valvolor.app.Activities.ReplacementBeaconActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class ReplacementBeaconViewModelFactory(
    private val beaconHolder: BeaconHolder,
    private val repository: ReplacementBeaconRepository,
    private val sessionData: UserSessionData
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Ignores modelClass and always constructs ReplacementBeaconViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReplacementBeaconViewModel(beaconHolder, sessionData.userData, repository) as T
    }

}
