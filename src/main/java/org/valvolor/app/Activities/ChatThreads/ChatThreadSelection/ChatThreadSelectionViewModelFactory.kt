/*
 * Builds a ChatThreadSelectionViewModel from the stored user and repository whatever class is
 * requested. The cast is unchecked, so it holds only when that view model class is asked for.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.User

class ChatThreadSelectionViewModelFactory(val user: User, val repository: ChatThreadSelectionRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ChatThreadSelectionViewModel(user, repository) as T
    }
}
