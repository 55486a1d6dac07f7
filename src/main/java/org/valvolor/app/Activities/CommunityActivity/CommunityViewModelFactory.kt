/*
 * Creates CommunityViewModel instances for ViewModelProvider, passing in the user and repository
 * it was built with.
 */
package org.valvolor.app.Activities.CommunityActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.User

class CommunityViewModelFactory(val userData: User,
                                val repository: CommunityRepository): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The modelClass argument is ignored, and the unchecked cast holds only when a
        // CommunityViewModel is requested.
        return CommunityViewModel(userData, repository) as T
    }
}
