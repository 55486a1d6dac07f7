/*
 * Shows a pop-up whose content text includes the holder's first name. newInstance stores the name
 * in the arguments bundle, and onCreate reads it back. onCreateView inflates the layout, formats
 * the content string with the name and applies a custom font to the title and content. It also
 * makes the dialog window transparent and title-less. onAttach saves the context that the font
 * call uses.
 */
package org.valvolor.app.Activities.ReplacementBeaconActivity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.app.DialogFragment
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class PopUpReplacementBeaconDialog : DialogFragment() {

    var popupcontext: Context? = null
    /**
     * Placeholder until onCreate overwrites it with the argument value.
     */
    var holderFirstName: String = "holderFirstName"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects arguments set by newInstance; created without them, this read fails.
        holderFirstName = arguments.getString(HOLDER_FIRST_NAME)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(R.layout.pop_up_replacement_beacon, container, false)
        //get the title text view
        val titleTextView = view.findViewById<View>(R.id.popUpTitle) as TextView
        //get the content text view
        val contentTextView = view.findViewById<View>(R.id.popUpContent) as TextView

        // The string resource takes the name as its format argument.
        contentTextView.text = resources.getString(R.string.replacement_beacon_pop_up_content, holderFirstName)

        val views = arrayOf<View>(titleTextView, contentTextView)
        Fonts.apply(popupcontext, views, "Nudista-Medium.ttf")

        val dialog = dialog
        if (dialog != null) {
            // requestFeature has to run before the dialog's content is set, so the window is
            // changed here while the view is still being built.
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        return view
    }

    override fun onAttach(context: Context) {
        // Kept so onCreateView can hand it to Fonts.apply.
        popupcontext = context
        super.onAttach(context)
    }

    companion object {


        const val HOLDER_FIRST_NAME = "HOLDER_FIRST_NAME"

        /**
         * The name goes into the arguments bundle so the fragment can be rebuilt with it after
         * recreation.
         */
        fun newInstance(holdersNames: String): PopUpReplacementBeaconDialog {
            val fragment = PopUpReplacementBeaconDialog()
            val args = Bundle()
            args.putString(HOLDER_FIRST_NAME, holdersNames)
            fragment.arguments = args
            return fragment
        }
    }


}
