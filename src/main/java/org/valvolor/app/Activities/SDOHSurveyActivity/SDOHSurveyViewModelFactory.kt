/*
 * Builds the survey ViewModel from the touchpoint id, beacon holder, repository and session user
 * data that it was given.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Utils.UserSessionData

class SDOHSurveyViewModelFactory(
        val touchpointID: Int,
        private val beaconHolder: BeaconHolder,
        private val repository: SDOHSurveyRepository,
        private val sessionData: UserSessionData
) : ViewModelProvider.NewInstanceFactory() {
    
    /**
     * Returns an SDOHSurveyViewModel whatever modelClass is requested, cast unchecked to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SDOHSurveyViewModel(touchpointID, this.beaconHolder, sessionData.userData, repository) as T
    }
}
