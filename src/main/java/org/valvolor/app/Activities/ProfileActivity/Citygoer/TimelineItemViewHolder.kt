/*
 * Fills one row of a RecyclerView timeline from a TimelineItem. bind shows the creation date,
 * makes the whole row send the item to the listener when tapped, and picks the text and icon from
 * eventType. Donation, redemption and touchpoint items each parse the item into their own model.
 * If eventType matches none of the three, the description and icon keep whatever the recycled row
 * showed before.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.TimelineItem
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class TimelineItemViewHolder(itemView: View, override val containerView: View?) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    /**
     * Holds the item from the latest bind call, and stays null until bind first runs.
     */
    var timelineItem: TimelineItem? = null

    fun bind(timelineItem: TimelineItem, listener: ProfileUpdatesFragment.OnUpdateInteractionListener) {
        this.timelineItem = timelineItem

        // This gives a zero-padded month, then day, then a four-digit year, separated by slashes.
        val dateFormat = DateTimeFormat.forPattern("MM/dd/yyyy")
        val createdItem = DateTime(timelineItem.createdAt)
        containerView!!.findViewById<TextView>(R.id.citygoerTimelineDateTxt).text = dateFormat.print(createdItem)

        val itemContainer = containerView!!.findViewById<ConstraintLayout>(R.id.citygoerTimelineItemContainer)
        // The click lambda captures this bind's item, so a rebound row reports its new item.
        itemContainer.setOnClickListener { listener.onUpdateItemClick(timelineItem) }

        when (timelineItem.eventType) {
            "donation" -> {
                val item = timelineItem.parseToPayment()
                var fromSamaritan = "A Samaritan"
                // A new UserSessionData is built on each bind of a donation row.
                val session = itemView.context.let { UserSessionData(it) }
                // "You" is shown only when the payer's userId is positive and equals the signed-in
                // user's id. Otherwise the text reads "A Samaritan".
                if (item.userId > 0 && item.userId == session.getUserData().userId) {
                    fromSamaritan = "You"
                }
                // For example, a payment made by someone else reads "A Samaritan Gave to" followed
                // by the beacon holder name.
                containerView!!.findViewById<TextView>(R.id.citygoerTimelineDescTxt).text = "$fromSamaritan Gave to ${item.beaconHolderName}"
                containerView!!.findViewById<ImageView>(R.id.citygoerTimelineItemIcon).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_money))
            }
            "redemption" -> {
                val item = timelineItem.parseToPayment()
                // Redemptions show the organization name from the parsed payment, not the beacon
                // holder.
                containerView!!.findViewById<TextView>(R.id.citygoerTimelineDescTxt).text = "Redeemed @ ${item.organizationName}"
                containerView!!.findViewById<ImageView>(R.id.citygoerTimelineItemIcon).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_wallet))
            }
            "touchpoint" -> {
                // Touchpoints use a different parser, parseToTouchpoint, rather than
                // parseToPayment.
                val item = timelineItem.parseToTouchpoint()
                containerView!!.findViewById<TextView>(R.id.citygoerTimelineDescTxt).text = "Checked-in with ${item.organizationName}"
                containerView!!.findViewById<ImageView>(R.id.citygoerTimelineItemIcon).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_checkin))
            }
        }
    }
}
