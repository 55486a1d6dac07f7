/*
 * Binds a month subheader row. The left label shows the month with its formatted total, the right
 * label shows the year, and the top divider appears only when the caller asks for it.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R
import org.valvolor.utils.Fonts

class DonationHistoryViewHolderSubheader(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var topDivider: View = itemView.findViewById(R.id.donation_history_subheader_top_divider)
    var leftTextView: TextView = itemView.findViewById(R.id.donation_history_subheader_left)
    var rightTextView: TextView = itemView.findViewById(R.id.donation_history_subheader_right)

    fun bind(context: Context, item: SubheaderInfo, shouldShowTopDivider: Boolean = false) {
        leftTextView.text = "${item.month} (${DonationHistoryFragment.getDisplayAmount(item.amount)})"
        rightTextView.text = item.year

        Fonts.apply(context, arrayOf(leftTextView, rightTextView), "manrope-regular.otf")

        // GONE rather than INVISIBLE, so a hidden divider takes no space; with the default false
        // the divider stays hidden.
        topDivider.visibility = if (shouldShowTopDivider) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
