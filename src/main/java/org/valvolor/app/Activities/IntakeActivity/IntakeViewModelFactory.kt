/*
 * Supplies IntakeViewModel to ViewModelProvider with the repository and the user data read from
 * sessionData at creation; modelClass is not checked, so every request gets an IntakeViewModel
 * cast to T.
 */
package org.valvolor.app.Activities.IntakeActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.app.Utils.UserSessionData

class IntakeViewModelFactory(private val repository: IntakeRepository, private val sessionData: UserSessionData) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val userData = sessionData.userData
        return IntakeViewModel(repository, userData) as T
    }
}
