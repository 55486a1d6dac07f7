/*
 * Shows a small dialog at the bottom of the screen with Camera, Gallery and Cancel buttons. Camera
 * and Gallery first ask TeamChatActivity for picture permissions when canUseCamera is false, and
 * only open the capture or gallery flow once it is true.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.app.AlertDialog
import android.view.Gravity

class PhotoOptionsDialogue(val activity: TeamChatActivity) {

    fun showDialogue(){

        // If the activity's context is null, the builder stays null and no dialog is created or
        // shown.
        val builder=activity.context?.let {
            AlertDialog.Builder(it)
        }
        builder?.apply {
            setCancelable(true)
            setPositiveButton("Camera"){ dialog, i ->
                //do camera thing
                if(!activity.canUseCamera())
                    activity.requestPicturePermissions()
                else
                    activity.openCameraPictureCapture()
                dialog.dismiss()
            }
            setNeutralButton("Cancel"){ dialog, i ->
                dialog.cancel()
            }
            setNegativeButton("Gallery"){ dialog, i ->
                //do gallery thing
                if(!activity.canUseCamera())
                    activity.requestPicturePermissions()
                else
                    activity.openPhotoGallery()
                dialog.dismiss()


            }
        }
        val alert=builder?.create()

        // Window attributes are set after create() and before show(). verticalMargin is a fraction
        // of the container height, so 0.02 lifts the dialog slightly above the bottom edge.
        alert?.apply {
            window.attributes.gravity= Gravity.BOTTOM
            window.attributes.verticalMargin = 0.02F
        }

        alert?.show()
    }
}
