/*
 * Binds a text-entry template item to a row: bindData lets the base class bind first, applies the
 * medium font to the edit field, then fills the label and field from the item. The holder
 * registers itself as the field's focus listener. The typed text is copied into the item's
 * response only when the field loses focus. At that point the label is redrawn with the validation
 * message, and the listener gets the new response with this row's position.
 */
package org.valvolor.app.Activities.RedemptionViews.Checkout

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import org.valvolor.api.Models.TemplateItem
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class TextItemViewHolder(override val containerView: View, listener: TemplateItemViewHolder.TemplateItemViewHolderListener) : TemplateItemViewHolder(containerView, listener), View.OnFocusChangeListener {


    override fun bindData(templateItem: TemplateItem) {
        super.bindData(templateItem)
        val context = itemView.context
        setupFont(context)
        renderTemplateItem(templateItem)
    }

    private fun setupFont(context: Context) {
        val textItemView = containerView.findViewById<AppCompatEditText>(R.id.templateTextItemEditText)

        val views = arrayOf<View>(textItemView)

        Fonts.apply(context, views, "manrope-medium.otf")
    }


    override fun renderTemplateItem(templateItem: TemplateItem) {
        containerView.findViewById<TextViewWithTypeface>(R.id.templateTextItemLabelTxt).text = templateItem.title
        // Setting the listener on every bind replaces whatever focus listener the recycled view
        // carried.
        containerView.findViewById<AppCompatEditText>(R.id.templateTextItemEditText).onFocusChangeListener = this
        containerView.findViewById<AppCompatEditText>(R.id.templateTextItemEditText).setText(templateItem.value)

        // Multi-line entry when the template list is not loaded
        if (!listener.shouldLoadTemplateList()) {
            containerView.findViewById<TextViewWithTypeface>(R.id.templateTextItemLabelTxt).isSingleLine = false
            containerView.findViewById<TextViewWithTypeface>(R.id.templateTextItemLabelTxt).imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
            // The text class combined with the multi-line flag lets the field hold several lines
            // of input.
            containerView.findViewById<AppCompatEditText>(R.id.templateTextItemEditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
    }


    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // The value is read from the field, not from the bound item value, so edits made since
            // binding are what get stored and reported.
            templateItem.response = containerView.findViewById<AppCompatEditText>(R.id.templateTextItemEditText).text!!.toString()
            containerView.findViewById<TextViewWithTypeface>(R.id.templateTextItemLabelTxt).text = displayValidationMessage(templateItem.title, templateItem.isValid)
            listener.addItemResponse(adapterPosition, templateItem.response)
        }
    }
}
