/*
 * Builds an EngagementHistoryViewModel from the given user and repository, and returns it for any
 * requested class through an unchecked cast.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.User

class EngagementHistoryViewModelFactory(val user: User, val repository: EngagementHistoryRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return EngagementHistoryViewModel(this.user, this.repository) as T
    }
}
