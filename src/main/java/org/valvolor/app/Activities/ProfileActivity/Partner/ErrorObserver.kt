/*
 * Reacts to profile-loading errors pushed to the activity. A missing profile gets a dedicated
 * alert that closes the screen, and any other error goes to the activity's generic error dialog.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileViewModel

internal class ErrorObserver(private val activity: RedemptionProfileActivity) : Observer<Throwable> {
    override fun onChanged(error: Throwable) {
        if (error is ProfileViewModel.ProfileNotFoundException) {
            // Title comes from the exception message and body from its displayMessage; pressing Ok
            // finishes the activity instead of only dismissing the dialog.
            AlertDialog.Builder(activity)
                    .setTitle(error.message)
                    .setMessage(error.displayMessage)
                    .setNeutralButton("Ok") { dialog: DialogInterface?, which: Int -> activity.finish() }
                    .create()
                    .show()
        } else {
            activity.showErrorDialog(error)
        }
    }

}
