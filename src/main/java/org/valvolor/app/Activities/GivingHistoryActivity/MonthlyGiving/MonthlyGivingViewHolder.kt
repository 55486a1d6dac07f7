/*
 * Binds one monthly-giving row from a subscription paired with its beacon holder, filling in the
 * name, amount, start date and a computed next payment date, loading the holder's photo and
 * setting fonts. The companion parses the start time, works out the next payment date, and formats
 * dates for display. Taps on the edit and view-profile labels are passed to the callback together
 * with the row's adapter position.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.MonthlyGiving

import android.content.Context
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.R
import org.valvolor.utils.Fonts
import org.joda.time.DateTime

class MonthlyGivingViewHolder(itemView: View, private val listener: MonthlyGivingViewHolderCallback) :
    DotConnectorsViewHolderContent<Pair<PaymentSubscription, BeaconHolder>>(itemView) {

    override var contentView: View = itemView.findViewById(R.id.monthly_giving_main_content)

    private val profileImage: CircleImageView = itemView.findViewById(R.id.monthly_giving_profile_image)
    private val nameLabel: TextView = itemView.findViewById(R.id.monthly_giving_name_view)

    private val descLabel1: TextView = itemView.findViewById(R.id.monthly_giving_desc1)
    private val descLabel2: TextView = itemView.findViewById(R.id.monthly_giving_desc2)
    private val descLabel3: TextView = itemView.findViewById(R.id.monthly_giving_desc3)

    private val editSubscriptionLabel: TextView = itemView.findViewById(R.id.monthly_giving_edit_text)
    private val viewProfileLabel: TextView = itemView.findViewById(R.id.monthly_giving_view_profile)



    override fun bind(context: Context, item: Pair<PaymentSubscription, BeaconHolder>, isLast: Boolean) {
        super.bind(context, item, isLast)

        val paymentSubscription = item.first
        val beaconHolder = item.second

        val startDate = getDateFromString(paymentSubscription.startTime)
        // The interval is used as a count of days by getNextPaymentDate.
        val interval = paymentSubscription.interval.toInt()

        nameLabel.text = beaconHolder.firstName
        descLabel1.text = context.getString(R.string.giving_history_monthly_amount_label, paymentSubscription.amount)
        descLabel2.text = context.getString(R.string.giving_history_monthly_initial_date_label, formatPaymentDate(startDate))
        descLabel3.text = context.getString(R.string.giving_history_monthly_next_payment_label, formatPaymentDate(getNextPaymentDate(startDate, interval)))

        Glide.with(context).load(beaconHolder.mobilePhoto).into(profileImage)

        Fonts.apply(context, arrayOf(
            nameLabel, descLabel1
        ), "manrope-extrabold.otf")

        Fonts.apply(context, arrayOf(
            descLabel2,
            descLabel3,
            editSubscriptionLabel,
            viewProfileLabel
        ), "manrope-regular.otf")

        // The listeners are replaced on every bind. adapterPosition is read when the tap happens,
        // not when the row is bound, so a recycled holder reports its current position.
        editSubscriptionLabel.setOnClickListener { listener.onEditDonationClick(adapterPosition)}
        viewProfileLabel.setOnClickListener { listener.onViewProfileClick(adapterPosition) }
    }

    companion object {
        private val OUTPUT_DATE_FORMAT = SimpleDateFormat("MMMM d, yyyy")
        private const val DAY_IN_MS = 24L * 60 * 60 * 1000

        /**
         * Adds one more interval than the number of whole intervals already elapsed. For example,
         * with 45 days since the start and a 30-day interval, 45/30 truncates to 1, so the result
         * is the start plus 60 days. An interval of zero makes the divisor zero and throws
         * ArithmeticException.
         */
        fun getNextPaymentDate(startDate: Date, interval: Int): Date {
            val now = DateTime.now().toDate()

            // Number of whole intervals (in days) elapsed since the start date
            val intervalsDiff = ((now.time - startDate.time) / (interval * DAY_IN_MS)).toInt()
            val calendar = Calendar.getInstance()
            calendar.time = startDate
            calendar.add(Calendar.DAY_OF_MONTH, (intervalsDiff + 1) * interval)
            return calendar.time
        }

        fun getDateFromString(date: String): Date {
            // The pattern has no time zone, so the string is read in the device's default zone.
            // Input that doesn't match the pattern throws ParseException.
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date)
        }

        fun formatPaymentDate(date: Date): String {
            return OUTPUT_DATE_FORMAT.format(date)
        }
    }

    interface MonthlyGivingViewHolderCallback {
        fun onEditDonationClick(itemIndex: Int)
        fun onViewProfileClick(itemIndex: Int)
    }
}
