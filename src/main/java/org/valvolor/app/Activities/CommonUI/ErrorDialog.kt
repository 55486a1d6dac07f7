package org.valvolor.app.Activities.CommonUI

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import org.valvolor.app.R

/**
 * Error banner pinned to the top, full width, with no dim behind it; tapping anywhere on it
 * dismisses it.
 */
class ErrorDialog : DialogFragment() {
    private lateinit var message: String;

    companion object {
        private const val MESSAGE_PARAM = "MESSAGE_PARAM"

        /**
         * Used only when the arguments bundle holds no value under MESSAGE_PARAM.
         */
        private const val DEFAULT_ERROR_MESSAGE = "Whoops!! Something went wrong"

        /**
         * Build instances here, since the message is read from the arguments bundle and a plain
         * constructor leaves arguments null.
         */
        fun newInstance(message: String): ErrorDialog {
            val fragment = ErrorDialog()
            val args = Bundle()
            args.putString(MESSAGE_PARAM, message)

            // set arguments
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * arguments!! throws if the fragment was not created through newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set error message passed in through new instance method
        this.message = arguments!!.getString(MESSAGE_PARAM, DEFAULT_ERROR_MESSAGE);
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout container fragment and return it
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    /**
     * Needs message from onCreate and a layout that contains errorDialogMessageText.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // get the current dialog
        val dialog = dialog!!
        // get window for the dialog
        val window = dialog.window

        // set gravity
        window.setGravity(Gravity.TOP);
        // set styles
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // set attributes
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // do not dim what is behind the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // set error message text
        val messageTextView = requireView().findViewById<TextViewWithTypeface>(R.id.errorDialogMessageText);
        messageTextView.text = this.message;

        // dismiss dialog on click
        this.view!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss();
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The theme set here styles the dialog; onViewCreated only changes gravity, size,
        // background and dimming.
        return Dialog(activity!!, R.style.AppTheme_ErrorDialog);
    }

}
