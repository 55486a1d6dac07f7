/*
 * Fills one redemption history row and turns its reorder button into a template request. bindData
 * stores the record and then renders it: the amount, the date in a bold span and the description
 * without its last two characters. The button builds a Template from that trimmed description,
 * marks it single and priced at the charged amount, and passes it to the
 * HistoryViewHolderListener.
 */
package org.valvolor.app.Activities.RedemptionHistoryActivity.HistoryItem

import android.text.SpannableString
import android.text.Spanned
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.text.SimpleDateFormat

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_redemption_history.*

import org.valvolor.api.Models.RedemptionHistoryItem
import org.valvolor.api.Models.Template
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class HistoryItemViewHolder(val listener: HistoryViewHolderListener, override val containerView: View)
    : RecyclerView.ViewHolder(containerView), LayoutContainer{
    var redemptionHistoryItem: RedemptionHistoryItem? = null

    fun bindData(redemptionHistoryItem: RedemptionHistoryItem) {
        this.redemptionHistoryItem = redemptionHistoryItem
        displayRedemptionHistoryDetails()
    }

    private fun displayRedemptionHistoryDetails() {
        // The non-null assertion holds because bindData assigns the record just before calling
        // this method.
        val redemptionHistoryItem = this.redemptionHistoryItem!!

        val date = redemptionHistoryItem.date
        reorderButton.setText("Reorder")
        val description = redemptionHistoryItem.description
        // Drop the last two characters of the description
        val descString = description.substring(0, redemptionHistoryItem.description.length - 2)
        val amount = redemptionHistoryItem.amounts.charged
        // The pattern allows at most two decimals and drops trailing zeros: 12.5 shows as "$12.5"
        // and 20.0 as "$20".
        val amountString = DecimalFormat("#.##").format(amount)
        historyAmount.setText("$" + amountString)
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val dateStr = dateFormat.format(date)
        val spannableDate = SpannableString(dateStr)
        // The span covers the whole date string, so the full date is drawn in the extra-bold face.
        spannableDate.setSpan(CustomTypefaceSpan(Fonts.createTypeFace(itemView.context,  "manrope-extrabold.otf")), 0, dateStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        redemptionHistoryDescription.setText(descString)
        redemptionHistoryItemDate.setText(spannableDate)

        reorderButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val template = org.valvolor.api.Models.Template.getTemplateFromRedemptionDescription(descString)
                template.isSingleTemplate = true
                // The amount is read from the field when the button is clicked, so a recycled
                // holder uses the record it is bound to at that moment.
                template.amount = this@HistoryItemViewHolder.redemptionHistoryItem!!.amounts.charged
                listener.onReorder(template)
            }
        })
    }


    /**
     * Callback for the reorder button; it receives a template already marked single and priced at
     * the charged amount.
     */
    interface HistoryViewHolderListener {
        fun onReorder(template:Template)
    }

}
