/*
 * Builds a TeamChatCommentsViewModel from the session data plus the beacon holder and root message
 * chosen for the screen. Its repository is created from the session user and the current city
 * subdomain.
 */
package org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.Utils.UserSessionData

class TeamChatCommentsViewModelFactory(
    val sessionData: UserSessionData,
    val beaconHolder: BeaconHolder,
    val rootMessage: TeamMessage
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        val sessionUser = sessionData.userData
        val subdomain = sessionData.currentCitySubdomain
        val teamChatRepository = TeamChatCommentsRepository(sessionUser, subdomain)

        // The cast is unchecked, so whatever modelClass is requested, this factory returns a
        // TeamChatCommentsViewModel.
        return TeamChatCommentsViewModel(
            sessionData.userData,
            beaconHolder,
            rootMessage,
            teamChatRepository
        ) as T
    }
}
