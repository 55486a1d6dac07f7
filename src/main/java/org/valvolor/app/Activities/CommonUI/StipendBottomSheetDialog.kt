/*
 * Shows a bottom sheet about a stipend, using a name and an amount passed in by newInstance
 * through the fragment arguments. onCreate copies them into the public fields, and onViewCreated
 * formats them into the description text and makes the dismiss button close the sheet. If there
 * are no arguments, both fields stay "".
 */
package org.valvolor.app.Activities.CommonUI

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.valvolor.app.R
import org.valvolor.utils.Fonts

class StipendBottomSheetDialog : BottomSheetDialogFragment() {

    var name: String = ""
    var amount: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there are no arguments this block is skipped, but if arguments exist and a key is
        // missing, the `!!` throws.
        arguments?.let {
            name = it.getString(NAME)!!
            amount = it.getString(AMOUNT)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_stipend_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The string resource gets amount as its first format argument and name as its second.
        requireView().findViewById<TextViewWithTypeface>(R.id.stipendDescription).text = resources.getString(R.string.samaritan_stipend_overlay_desc, amount, name)

        requireView().findViewById<TextViewWithTypeface>(R.id.stipendDismissBtn).setOnClickListener {
            dismiss()
        }
    }

    /**
     * setupFont can only run after the view exists, because requireView throws before that; it
     * applies the named font file to the title, description and button.
     */
    fun setupFont() {
        val textViews = arrayOf<View>(
            requireView().findViewById(R.id.stipendTitle),
            requireView().findViewById(R.id.stipendDescription),
            requireView().findViewById(R.id.stipendDismissBtn)
        )

        Fonts.apply(context, textViews, "manrope-regular.otf")
    }

    companion object {

        val NAME = "NAME"
        val AMOUNT = "AMOUNT"

        /**
         * Every key that onCreate reads is written here, so a dialog made by newInstance always
         * has both values.
         */
        @JvmStatic
        fun newInstance(name: String, amount: String) =
            StipendBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putString(NAME, name)
                    putString(AMOUNT, amount)
                }
            }
    }
}
