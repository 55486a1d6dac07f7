/*
 * Builds an OnboardingViewModel from the session user and a user type that defaults to
 * "SAMARITAN".
 */
package org.valvolor.app.Activities.OnboardingView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.User

class OnboardingViewModelFactory(val userSessionData: User,
                                 val userType: String = "SAMARITAN") : ViewModelProvider.NewInstanceFactory() {

  override fun <T: ViewModel> create(modelClass: Class<T>): T {
    // The requested class is ignored, so the cast only holds when OnboardingViewModel is
    // requested.
    @Suppress("UNCHECKED_CAST")
    return OnboardingViewModel(userSessionData, userType) as T
  }

}
