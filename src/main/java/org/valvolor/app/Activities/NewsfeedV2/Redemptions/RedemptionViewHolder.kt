/*
 * Renders one redemption card. It joins the beacon holder's first name and a service description
 * into a styled sentence, formats the redemption date, and makes the card open the holder's
 * profile. Typefaces and the tap callback come from the listener, which is the adapter. The text
 * helpers live in the companion and keep no state, apart from the shared date formatter.
 */
package org.valvolor.app.Activities.NewsfeedV2.Redemptions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_newsfeed_v2_redemption_card.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.NewsfeedBeaconRedemption

class RedemptionViewHolder(
    itemView: View,
    var listener: RedemptionCardClickListener
) : RecyclerView.ViewHolder(itemView),LayoutContainer {

    override val containerView: View
        get() = itemView

    interface RedemptionCardClickListener {
        val boldTypeface: Typeface
        val regularTypeface: Typeface
        fun openBeaconHolderProfile(beaconHolder: BeaconHolder)
    }

    /**
     * Every bind sets the text and replaces the click handler, so a recycled holder never keeps
     * the previous item's tap action.
     */
    fun bind(content: NewsfeedBeaconRedemption) {
        redemptionDescription.text =
            formatText(getFirstNameFrom(content), getDescriptionTextFrom(content), listener.boldTypeface, listener.regularTypeface)
        redemptionDate.text = formatDate(content.date)
        redemptionCard.setOnClickListener {
            // A tap does nothing when relations or homeless is null.
            content.relations?.homeless?.let { bh ->
                listener.openBeaconHolderProfile(bh)
            }
        }

    }

    companion object {
        /**
         * One formatter is shared by every holder; for example, 7 March 2021 becomes "03 07,
         * 2021".
         */
        private val outputDateFormat = SimpleDateFormat("MM dd, yyyy")

        private fun formatText(
            firstName: String,
            description: String,
            bold: Typeface,
            regular: Typeface
        ): Spannable {
            // Example: "Ana" with "got a meal" gives "Ana got a meal". The first span covers 0 to
            // 3 ("Ana"), and the second covers 3 to 14, which is the space plus the description (3
            // + 10 + 1). StyleSpan takes only each typeface's style flags, not the font file.
            val spannable = SpannableString("$firstName $description")
            spannable.setSpan(
                StyleSpan(
                regular.style),
                0,
                firstName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable.setSpan(
                StyleSpan(
                bold.style),
                firstName.length,
                firstName.length + description.length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }

        private fun getFirstNameFrom(content: NewsfeedBeaconRedemption): String {
            // Falls back to a generic label when the redemption has no homeless relation.
            content.relations?.homeless?.let { return it.firstName }
            return "Beacon Holder"
        }

        // Descriptions ending in " at" have that trailing word dropped
        private fun getDescriptionTextFrom(content: NewsfeedBeaconRedemption): String {
            val serviceDescription = content.serviceDescription
            // A null or empty description becomes the default phrase.
            return if (serviceDescription.isNullOrEmpty()) {
                    "was able to effectively use their beacon"
                } else if (serviceDescription.endsWith(" at")) {
                    // Only the last " at" and everything after it is cut, so "ate at cafe at"
                    // becomes "ate at cafe".
                    serviceDescription.substringBeforeLast(" at")
                } else {
                    serviceDescription
                }
        }

        private fun formatDate(date: Date) : String {
            // The time zone is set to the device default on every call, so a zone change made
            // since the last call is picked up.
            outputDateFormat.timeZone = TimeZone.getDefault()
            return outputDateFormat.format(date)
        }

    }
}
