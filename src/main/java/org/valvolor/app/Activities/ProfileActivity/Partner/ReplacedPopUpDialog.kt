/*
 * Shows a dialog built through newInstance, which stores the holder's name and beacon ID in the
 * fragment arguments. onCreate reads these back into fields before onCreateView formats them into
 * the message. Pressing OK reports the beacon ID to the host, but only if that host implements
 * OnCloseDialogListener. The listener is picked up in onAttach and cleared in onDetach, and the
 * dialog is then dismissed.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import org.valvolor.app.R
import org.valvolor.utils.Fonts

/* Pop-up telling the user that a beacon has been replaced by another one. */

class ReplacedPopUpDialog : DialogFragment() {

    /**
     * Placeholder defaults that onCreate overwrites from the arguments before any view is built.
     */
    var holderFirstName : String = "holderFirstName"
    var beaconID : String = "holderID"
    var listener: OnCloseDialogListener? = null

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.pop_up_beacon_replaced, container, false)
        val popUpTitle = view.findViewById<TextView>(R.id.popUpTitle)
        val popUpContent = view.findViewById<TextView>(R.id.popUpContent)
        val okbutton = view.findViewById<Button>(R.id.okbutton)


        // Format arguments go in order: holder first name, then beacon ID.
        val popUpContentText = resources.getString(R.string.beacon_replaced_pop_up_content, holderFirstName, beaconID)

        okbutton.setOnClickListener {
            // When the host does not implement the interface the listener is null, and the button
            // only dismisses.
            listener?.onCloseDialog(beaconID)
            dialog!!.dismiss()
        }

        popUpContent.text = popUpContentText
        Fonts.apply(activity, arrayOf<View>(popUpTitle, popUpContent), "Nudista-Medium.ttf")

        // The dialog property is null when the fragment is not being shown as a dialog, and the
        // window styling below is then skipped.
        val dialog: Dialog? = dialog

        if (dialog != null) {
            val window: Window? = dialog.getWindow()

            if (window != null) {
                // Transparent background
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Remove title bar
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both "!!" calls throw if the fragment was created without the arguments that newInstance
        // sets.
        holderFirstName = arguments!!.getString(HOLDER_FIRST_NAME)!!
        beaconID = arguments!!.getString(HOLDER_BEACON_ID)!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCloseDialogListener) {
            listener = context
        }
    }

    /**
     * Cleared so the fragment keeps no reference to an activity it has left.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {

        const val HOLDER_FIRST_NAME = "HOLDER_FIRST_NAME"
        const val HOLDER_BEACON_ID = "HOLDER_BEACON_ID"

        /**
         * Values travel in the arguments Bundle because arguments are restored when the fragment
         * is recreated, unlike plain fields.
         */
        fun newInstance(holdersNames: String, beaconID: String): ReplacedPopUpDialog {
            val dialog = ReplacedPopUpDialog()
            val arguments = Bundle()
            arguments.putString(HOLDER_FIRST_NAME, holdersNames)
            arguments.putString(HOLDER_BEACON_ID, beaconID)
            dialog.arguments = arguments
            return dialog
        }
    }

    interface OnCloseDialogListener {
        fun onCloseDialog(beaconID: String)
    }
}
