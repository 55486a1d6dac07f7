/*
 * Shows a dialog that asks for a document name. The Upload button hands the typed name to the host
 * that attached the fragment, together with a flag saying whether the document came from the
 * camera. The flag travels through the fragment arguments: newInstance stores it, onCreate reads
 * it back, and the Upload button passes it on. onAttach requires the host context to implement the
 * listener, and onDetach clears it, so Upload reaches nobody once the fragment is detached.
 */
package org.valvolor.app.Activities.DocumentsActivity.Components

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment

import org.valvolor.app.R
import org.valvolor.utils.Fonts

class DocumentNameDialogFragment : DialogFragment() {
    /**
     * This stays false when no arguments were set, for example when the fragment is built with the
     * plain constructor instead of newInstance.
     */
    private var fromCamera : Boolean = false
    private var listener: DocumentNameDialogListener? = null
    private var editText: EditText? = null

    interface DocumentNameDialogListener {
        fun onUploadClicked(name: String, fromCamera : Boolean = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fromCamera = it.getBoolean(FROM_CAMERA_PARAM)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)


        // Get the layout inflater
        val inflater = activity!!.layoutInflater;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        val view = inflater.inflate(R.layout.new_document_name_dialog, null)
        editText  = view.findViewById(org.valvolor.merchant.R.id.docNameEditText)
        builder.setView(view)
            .setPositiveButton("Upload",
                DialogInterface.OnClickListener { dialog, id ->
                    val name = editText?.text?.toString() ?: ""
                    // An empty field or a null editText gives an empty string rather than null, so
                    // the listener always receives a String.
                    listener?.onUploadClicked(name, fromCamera)
                })
            .setNegativeButton("Cancel",
                DialogInterface.OnClickListener { dialog, id ->
                    this.dismiss()
                })
        val alert = builder.create()
        val font = "manrope-regular.otf"
        Fonts.apply(
            activity,
            arrayOf(view.findViewById<AppCompatEditText>(R.id.docNameEditText)),
            font
        )
        return alert
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DocumentNameDialogListener) {
            listener = context
        } else {
            // A host that lacks the interface fails at attach time, not later when Upload is
            // pressed.
            throw RuntimeException("$context must implement DocumentNameDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        private const val FROM_CAMERA_PARAM = "FROM_CAMERA_PARAM"

        @JvmStatic
        fun newInstance(fromCamera: Boolean) =
            DocumentNameDialogFragment().apply {
                // The flag is kept in the arguments Bundle so that it survives when the system
                // recreates the fragment through its no-argument constructor.
                arguments = Bundle().apply {
                    putBoolean(FROM_CAMERA_PARAM, fromCamera)
                }
            }
    }
}
