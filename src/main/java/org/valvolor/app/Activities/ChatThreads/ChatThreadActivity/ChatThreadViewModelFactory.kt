/*
 * Lets ViewModelProvider build ChatThreadViewModel, whose constructor needs a user, repository and
 * recipient that a no-argument factory cannot supply.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.api.Models.User

class ChatThreadViewModelFactory(
    val user: User,
    val repository: ChatThreadRepository,
    val chatRoomRecipient: ChatRoomRecipient
): ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns a ChatThreadViewModel.
        return ChatThreadViewModel(user, repository, chatRoomRecipient) as T
    }
}
