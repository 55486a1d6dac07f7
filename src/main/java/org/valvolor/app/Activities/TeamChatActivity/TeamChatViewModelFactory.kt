/*
 * Builds TeamChatViewModel with the session user and a repository bound to the session's city
 * subdomain.
 */
package org.valvolor.app.Activities.TeamChatActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class TeamChatViewModelFactory(val sessionData: UserSessionData, val beaconHolder: BeaconHolder) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Returns a TeamChatViewModel whatever class is asked for, and throws if the session lacks a
     * user or subdomain.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        TeamChatViewModel(
            sessionData.userData!!,
            beaconHolder,
            TeamChatRepository(
                userSessionData = sessionData.userData!!,
                subdomain = sessionData.currentCitySubdomain!!
            )
        ) as T
}
