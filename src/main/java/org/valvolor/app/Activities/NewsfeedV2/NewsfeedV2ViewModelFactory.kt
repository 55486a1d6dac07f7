/*
 * Lets ViewModelProvider build a NewsfeedV2ViewModel from the user and the two repositories the
 * factory holds.
 */
package org.valvolor.app.Activities.NewsfeedV2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.User
import org.valvolor.app.Activities.TeamChatActivity.TeamChatRepository

class NewsfeedV2ViewModelFactory(
    val user: User,
    val repository: NewsfeedV2Repository,
    val teamChatRepository: TeamChatRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is not read and the result is cast to T unchecked, so callers must request
        // NewsfeedV2ViewModel.
        @Suppress("UNCHECKED_CAST")
        return NewsfeedV2ViewModel(
            user = user,
            repository = repository,
            teamChatRepository = teamChatRepository
        ) as T
    }
}
