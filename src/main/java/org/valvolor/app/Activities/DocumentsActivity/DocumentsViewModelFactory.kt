/*
 * Creates DocumentsViewModel for ViewModelProvider from a fixed holder and repository. The current
 * user is read from the session each time a model is created. The result is cast to T without a
 * check, so it is a DocumentsViewModel whatever modelClass asks for.
 */
package org.valvolor.app.Activities.DocumentsActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class DocumentsViewModelFactory(
    private val beaconHolder : BeaconHolder,
    private val repository: DocumentsRepository,
    private val sessionData: UserSessionData
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val userData = sessionData.getUserData()
        return DocumentsViewModel(
            beaconHolder,userData,repository
        ) as T
    }
}
