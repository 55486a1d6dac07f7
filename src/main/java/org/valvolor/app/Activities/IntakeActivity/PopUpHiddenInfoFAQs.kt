package org.valvolor.app.Activities.IntakeActivity

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatButton
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class PopUpHiddenInfoFAQs {
    fun showPopupWindow(view: View, titleText:String, explainerText:String) {

        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root the layout's own size params are dropped, so width and height are set
        // on the PopupWindow below.
        val popupView: View = inflater.inflate(R.layout.item_intake_info_popup, null)
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        // A focusable popup takes key input, so back also closes it.
        val focusable = true
        val popupWindow = PopupWindow(popupView, width, height, focusable)
        // view only supplies the window; the popup sits at its bottom edge with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        val popupTitle: TextViewWithTypeface = popupView.findViewById<TextViewWithTypeface>(R.id.popupTitle)
        popupTitle.text = titleText
        val popupExplanation: TextViewWithTypeface = popupView.findViewById<View>(R.id.popupExplanation) as TextViewWithTypeface
        popupExplanation.text = explainerText
        // Set an click listener on the Button that will dismiss the popup when clicked
        val dismissButton: Button = popupView.findViewById<View>(R.id.gotItButton) as AppCompatButton
        dismissButton.setOnClickListener { popupWindow.dismiss() }
        // Set a touch listener on the whole screen that will dismiss the popup when clicked outside
        popupView.setOnTouchListener { v, event ->
//             Dismiss the popup window
            popupWindow.dismiss()
            // Returning true consumes the touch, so no other handler sees it.
            true
        }

    }
}
