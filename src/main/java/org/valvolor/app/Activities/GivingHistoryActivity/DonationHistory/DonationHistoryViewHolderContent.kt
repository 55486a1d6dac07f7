/*
 * Binds one donation row in the history list. It fills the name, amount and day-and-month date
 * labels from a Payment and loads the holder's mobile photo into the circular image. It then
 * applies the fonts and reports taps on the whole row to the callback by adapter position.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date

import org.valvolor.api.Models.Payment
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class DonationHistoryViewHolderContent(itemView: View, val listener: DonationHistoryViewHolderCallback) : RecyclerView.ViewHolder(itemView) {
    private var allContent: View = itemView
    private var profileImage: CircleImageView = itemView.findViewById(R.id.donation_history_profile_image)
    private var nameLabel: TextView = itemView.findViewById(R.id.donation_history_name_view)
    private var dateLabel: TextView = itemView.findViewById(R.id.donation_history_date_view)
    private var amountLabel: TextView = itemView.findViewById(R.id.donation_history_amount_view)

    companion object {
        // The "d MMM" pattern prints the day without a leading zero and a short month name in the
        // default locale. One formatter in the companion object serves every instance.
        private val DAY_AND_MONTH_FORMAT = SimpleDateFormat("d MMM")
        private fun getDayAndMonth(date: Date) : String {
            return DAY_AND_MONTH_FORMAT.format(date)
        }
    }

    fun bind(context: Context, item: Payment) {
        nameLabel.text = item.beaconHolder.name
        // Uses the fragment's shared amount helper, which the subheader rows also use for their
        // totals.
        amountLabel.text = DonationHistoryFragment.getDisplayAmount(item.amountAsDouble)
        dateLabel.text = getDayAndMonth(item.date)
        Glide.with(context).load(item.beaconHolder.mobilePhoto).into(profileImage)
        // A recycled view gets a new listener on each bind, which replaces the old one.
        allContent.setOnClickListener(View.OnClickListener {
            // adapterPosition is read when the tap happens, not at bind time, so the callback gets
            // the row's current position even if items have shifted.
            listener.onContentClick(adapterPosition)
        })

        Fonts.apply(context, dateLabel, "manrope-regular.otf")
        Fonts.apply(context, nameLabel, "manrope-semibold.otf")
        Fonts.apply(context, amountLabel, "manrope-bold.otf")
    }
}
