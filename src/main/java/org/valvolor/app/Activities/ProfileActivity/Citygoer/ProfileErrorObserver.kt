/*
 * Handles view model errors. A ProfileNotFoundException gets a dialog titled by its message, and
 * its OK button finishes the activity. Any other throwable goes to showErrorDialog, and a null one
 * throws.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

internal class ProfileErrorObserver(private val activity: ProfileActivity) : Observer<Throwable> {


    override fun onChanged(t: Throwable?) {
        if (t is ProfileViewModel.ProfileNotFoundException) AlertDialog.Builder(activity).setTitle(t.message)
            .setMessage(t.displayMessage)
            .setNeutralButton("OK") { di: DialogInterface?, i: Int -> activity.finish() }
            .show()
        else activity.showErrorDialog(t!!)
    }
}
