package org.valvolor.app.Activities.CommonUI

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

/**
 * Dialog covering the whole window with a FullScreenLoader showing a message; tapping the loader
 * dismisses it.
 */
class FullScreenLoaderDialog : DialogFragment() {
    private lateinit var message: String;

    companion object {
        private const val MESSAGE_PARAM = "MESSAGE_PARAM"

        private const val DEFAULT_LOADING_MESSAGE = "Loading"

        /**
         * Build instances here, since onCreate reads the message from the arguments and fails when
         * they are null.
         */
        fun newInstance(message: String): FullScreenLoaderDialog {
            val fragment = FullScreenLoaderDialog()
            val args = Bundle()
            args.putString(MESSAGE_PARAM, message)

            // set arguments
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * arguments!! throws unless newInstance set the arguments; DEFAULT_LOADING_MESSAGE is used
     * only when the key is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set loading message passed in through new instance method
        this.message = arguments!!.getString(MESSAGE_PARAM, DEFAULT_LOADING_MESSAGE);
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // create the loader view and return it
        return FullScreenLoader(context!!);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // get the current dialog
        val dialog = dialog!!
        // get window for the dialog
        val window = dialog.window

        // set styles
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // set attributes
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // set loading message text
        val fullScreenLoader = this.view as FullScreenLoader;
        // The cast above holds because onCreateView always returns a FullScreenLoader.
        fullScreenLoader.setLoadingText(message);

        // dismiss dialog on click
        this.view!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss();
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The theme set here styles the dialog; onViewCreated only changes the window's title,
        // background and size.
        // The title is removed here, before the dialog gets its content view.
        return Dialog(activity!!, R.style.AppTheme_LoadingDialog).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) };
    }

}
