/*
 * Builds a SettingsViewModel from the stored user and repository, ignores modelClass, and casts
 * the result to the requested type.
 */
package org.valvolor.app.Activities.SettingsView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.User

class SettingsViewModelFactory(val user: User,val repository : SettingsRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SettingsViewModel(user,repository) as T
    }
}
