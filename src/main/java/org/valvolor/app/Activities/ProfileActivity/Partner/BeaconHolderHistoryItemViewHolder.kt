/*
 * Renders one history row as a single styled line made from the sender name and the message, and
 * wires the row's button to report the bound item. The adapter calls setHistoryItem and then
 * setItemClickListener on every bind.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_redemption_timeline_item.view.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class BeaconHolderHistoryItemViewHolder(itemView: View, override val containerView: View?) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    interface OnHistoryItemClickListener {
        fun onHistoryItemClick(itemText: BeaconHolder.HistoryItem)
    }


    /**
     * Kept so the click lambda can report the item bound at click time.
     */
    private var item: BeaconHolder.HistoryItem? = null
    private var itemText: String? = null

    fun setHistoryItem(item: BeaconHolder.HistoryItem) {
        this.item = item

        val context = itemView.context
        val tvs = arrayOf(itemView.historyItemText, itemView.historyItemContainer, itemView.holderActivityButton)

        Fonts.apply(context, tvs, "manrope-semibold.otf")

        // A null sender or an empty name falls back to "A Samaritan".
        val senderName = if (item.sender != null && item.sender.name.isNotEmpty())  item.sender.name else "A Samaritan"

        itemText = item.message

        var text = "$senderName      $itemText"
        // Anything over 51 characters is cut to 51, and "..." is added. For example, a combined
        // text of 60 characters becomes 51 + 3 = 54.
        if(text.length > 51)  {
            text = text.substring(0, 51)
            text += "..."
        }

        val spannable = SpannableString(text)
        val senderNameIndex = senderName.length
        val textEndIndex = spannable.length

        val senderNameColor = ContextCompat.getColor(itemView.context, R.color.purple9)
        val textColor = ContextCompat.getColor(itemView.context, R.color.white)
        val regularFont = Fonts.createTypeFace(itemView.context, "manrope-regular.otf")
        val boldFont = Fonts.createTypeFace(itemView.context, "manrope-semibold.otf")


        spannable.setSpan(ForegroundColorSpan(senderNameColor), 0, senderNameIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(CustomTypefaceSpan(regularFont), 0, senderNameIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The second span starts one past the name, so the first separating space gets neither
        // colour nor font. The span runs to the end of the possibly truncated text, so the "..."
        // is styled too.
        spannable.setSpan(ForegroundColorSpan(textColor), senderNameIndex+1, textEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(CustomTypefaceSpan(boldFont), senderNameIndex+1, textEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        itemView.historyItemText.text = spannable
    }

    fun setItemClickListener(listener: OnHistoryItemClickListener?) {
        if (listener == null) {
            itemView.holderActivityButton.visibility = View.GONE
        } else {
            // The lambda reads the item field when clicked, and setHistoryItem runs before this on
            // each bind, so item!! holds the current row.
            itemView.holderActivityButton.setOnClickListener {
                listener.onHistoryItemClick(item!!)
            }
        }
    }
}
