/*
 * Shows a title and a message in a dialog whose window fills the screen. newInstance stores both
 * strings in the fragment arguments, and onCreate reads them back into the two fields.
 * onCreateView builds a FullScreenMessageView. onViewCreated then fills that view from the fields
 * and sets click handlers that dismiss the dialog. onCreateDialog supplies the dialog itself with
 * a theme from resources.
 */
package org.valvolor.app.Activities.CommonUI.FullScreenMessage

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import org.valvolor.app.R

class FullScreenMessageDialog : DialogFragment() {
    /**
     * Set in onCreate from the arguments, so they must not be read before that call.
     */
    private lateinit var title: String
    private lateinit var message: String

    companion object {
        private const val TITLE_PARAM = "TITLE_PARAM"
        private const val MESSAGE_PARAM = "MESSAGE_PARAM"

        /**
         * Arguments survive fragment recreation, so title and message are still there after the
         * system rebuilds the dialog.
         */
        fun newInstance(title: String, message: String) =
            FullScreenMessageDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE_PARAM, title)
                    putString(MESSAGE_PARAM, message)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without an arguments bundle; a missing key yields an
        // empty string instead.
        title = arguments!!.getString(TITLE_PARAM, "")
        message = arguments!!.getString(MESSAGE_PARAM, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return FullScreenMessageView(context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dialog = dialog!!
        val window = dialog.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Transparent background plus MATCH_PARENT on both sides lets the inflated layout cover
        // the whole screen without the default dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        (getView() as FullScreenMessageView).setTitle(title)
        (getView() as FullScreenMessageView).setMessage(message)
        // The view itself and its close button both end in dismiss().
        getView()!!.setOnClickListener {
            dismiss()
        }
        (getView() as FullScreenMessageView).setCloseListener {
            dismiss()
        }
    }
    override fun  onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity!!, R.style.AppTheme_LoadingDialog)
    }
}
