package org.valvolor.app.Activities.CommonUI

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet explaining how donations are spent, with a button that closes it.
 */
class SpendingPromiseBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()

        val title = TextView(context).apply {
            text = TITLE
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
        val description = TextView(context).apply {
            text = DESCRIPTION
            setPadding(0, padding / 2, 0, padding / 2)
        }
        val dismissButton = Button(context).apply {
            text = DISMISS_LABEL
            setOnClickListener { dismiss() }
        }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(description)
            addView(dismissButton)
        }
    }

    companion object {
        const val TITLE = "Our spending promise"
        const val DESCRIPTION = "Every donation goes to the beacon holder's account. It can only be redeemed by partner organizations, for the holder's needs and goals."
        const val DISMISS_LABEL = "Got it"

        fun newInstance(): SpendingPromiseBottomSheetDialog = SpendingPromiseBottomSheetDialog()
    }
}
