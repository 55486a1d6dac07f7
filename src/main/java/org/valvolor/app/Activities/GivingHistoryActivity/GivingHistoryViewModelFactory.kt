/*
 * Supplies ViewModelProvider with a GivingHistoryViewModel built from the stored user and
 * repository. create ignores the requested class and casts unchecked.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.User

class GivingHistoryViewModelFactory(val user: User, val repository: GivingHistoryRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return GivingHistoryViewModel(user, repository) as T
    }
}
