/*
 * Base for list rows that each display one TemplateItem. bindData stores the item, and subclasses
 * draw it through renderTemplateItem and report answers back through listener.
 * displayValidationMessage builds the item's title text, coloured to show whether the item
 * currently passes validation.
 */
package org.valvolor.app.Activities.RedemptionViews.Checkout

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.TemplateItem
import org.valvolor.app.R

abstract class TemplateItemViewHolder(itemView: View, listener: TemplateItemViewHolderListener) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    protected lateinit var templateItem: TemplateItem
    var listener: TemplateItemViewHolderListener = listener

    protected abstract fun renderTemplateItem(templateItem: TemplateItem)
    /**
     * Implemented by the checkout fragment. addItemResponse receives a row's typed response keyed
     * by adapter position, and shouldLoadTemplateList forwards to the view model.
     */
    interface TemplateItemViewHolderListener {
        fun addItemResponse(itemPosition: Int, response: String)
        fun shouldLoadTemplateList(): Boolean
    }

    /**
     * Colours the range [start, stop) with an exclusive span. When isBoldItalic is set, it also
     * applies a bold-italic style over the same range.
     */
    private fun getValidationSpannableString(
        color: Int,
        questionText: String,
        requiredTextStartIndex: Int,
        requiredTextStopIndex: Int,
        isBoldItalic: Boolean = false
    ): SpannableString {
        val foregroundSpan = ForegroundColorSpan(color)
        val spannableString = SpannableString(questionText)

        spannableString.setSpan(
            foregroundSpan,
            requiredTextStartIndex,
            requiredTextStopIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        if (isBoldItalic) {
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD_ITALIC),
                requiredTextStartIndex,
                requiredTextStopIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return spannableString
    }

    /**
     * When invalid, " * Required Field." is appended and only that suffix is styled red and bold
     * italic; for example, "Name" gives a 22-character string with span 4..22. When valid, the
     * whole title is coloured dark blue.
     */
    protected fun displayValidationMessage(itemTitle: String, valid: Boolean): SpannableString {
        var validationSpannableString: SpannableString
        if (!valid) {
            val title = "$itemTitle * Required Field."
            validationSpannableString = getValidationSpannableString(
                ContextCompat.getColor(itemView.context,  R.color.red),
                title,
                itemTitle.length,
                title.length,
                true
            )
        } else {
            validationSpannableString = getValidationSpannableString(
                ContextCompat.getColor(itemView.context, R.color.dark_blue),
                itemTitle,
                0,
                itemTitle.length
            )
        }

        return validationSpannableString
    }

    /**
     * Must run before any subclass reads templateItem, because reading a lateinit property before
     * it is set throws.
     */
    open fun bindData(templateItem: TemplateItem) {
        this.templateItem = templateItem
    }
}
