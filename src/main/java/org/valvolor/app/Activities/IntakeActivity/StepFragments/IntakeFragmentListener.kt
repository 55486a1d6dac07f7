/*
 * Lists what the intake host gives step fragments: camera use and capture, picture permission
 * requests and the shared view model.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import org.valvolor.app.Activities.IntakeActivity.IntakeViewModel

interface IntakeFragmentListener {
    fun canUseCamera(): Boolean
    fun openCameraPictureCapture()
    fun requestPicturePermissions()
    fun getViewModel(): IntakeViewModel
}
