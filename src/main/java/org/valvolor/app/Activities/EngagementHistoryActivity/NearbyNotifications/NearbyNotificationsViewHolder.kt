/*
 * Binds one sighting to a row of the nearby list: the person's name and photo, a last-seen line, a
 * donate label with the default amount, and click handlers for the profile and donate labels. bind
 * calls the base class first, then four private helpers in turn, each reading from the item or
 * from the listener. Views are looked up once per holder and reused when RecyclerView recycles it,
 * so every bind overwrites all text and handlers.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.SightingHistoryResponseElement
import org.valvolor.app.Activities.EngagementHistoryActivity.Following.FollowingViewHolder
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.R

class NearbyNotificationsViewHolder(itemView: View, private val listener: NearbyNotificationsViewHolderListener) :
    DotConnectorsViewHolderContent<SightingHistoryResponseElement>(itemView) {

    companion object {
        /**
         * Shared by all holders: day without a leading zero, full month name in the default
         * locale, and a four-digit year.
         */
        private val OUTPUT_DATE_FORMAT = SimpleDateFormat("d MMMM, yyyy")

        fun getStringFromDate(date: Date): String {
            return OUTPUT_DATE_FORMAT.format(date)
        }
    }

    override var contentView: View = itemView.findViewById(R.id.engagement_nearby_main_content)

    var profileImage: CircleImageView = itemView.findViewById(R.id.engagement_nearby_profile_image)
    var nameLabel: TextView = itemView.findViewById(R.id.engagement_nearby_name_view)
    var dateLabel: TextView = itemView.findViewById(R.id.engagement_nearby_date_sighted)
    var viewProfileLabel: TextView = itemView.findViewById(R.id.engagement_nearby_learn_story)
    var donateLabel: TextView = itemView.findViewById(R.id.engagement_nearby_donate)

    override fun bind(context: Context, item: SightingHistoryResponseElement, isLast: Boolean) {
        super.bind(context, item, isLast)

        val beaconHolder = item.beaconHolder

        setupNameAndImage(context, beaconHolder)

        val lastSeen = item.lastSeen
        displayLastSeenLabel(context, lastSeen)

        setupDonationButton(context)

        setupListeners(beaconHolder)

    }

    private fun setupNameAndImage(context: Context, beaconHolder: BeaconHolder) {
        nameLabel.text = beaconHolder.name
        // The error drawable replaces the photo when Glide cannot load mobilePhoto.
        Glide.with(context)
            .load(beaconHolder.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(profileImage)
    }

    private fun displayLastSeenLabel(context: Context, lastSeen: Date) {
        // The formatted date goes into the string resource, and that text, ':' and the bold and
        // regular Manrope faces go to FollowingViewHolder.boldString. Both typefaces are created
        // from asset files on each bind.
        dateLabel.text = FollowingViewHolder.boldString(
            context.getString(R.string.engagement_history_last_seen_label,
            getStringFromDate(lastSeen)), ':',
            Typeface.createFromAsset(context.assets, "fonts/manrope-bold.otf"),
            Typeface.createFromAsset(context.assets, "fonts/manrope-regular.otf")
        )
    }

    private fun setupDonationButton(context: Context) {
        // The amount is asked of the listener on each bind, so a changed default shows once rows
        // are bound again.
        donateLabel.text = context.getString(R.string.engagement_history_donate_button, listener.getDefaultGiveAmount())
    }

    private fun setupListeners(beaconHolder: BeaconHolder) {
        // Handlers are replaced on each bind and capture this item's beaconHolder, so a recycled
        // holder reports the sighting it now shows.
        viewProfileLabel.setOnClickListener {
            listener.onOpenProfileClick(beaconHolder)
        }
        donateLabel.setOnClickListener {
            listener.onDonateLabelClick(beaconHolder)
        }
    }

    /**
     * Implemented by NearbyNotificationsFragment, which relays each call to its host activity.
     */
    interface NearbyNotificationsViewHolderListener {
        fun onOpenProfileClick(beaconHolder: BeaconHolder)
        fun onDonateLabelClick(beaconHolder: BeaconHolder)
        fun getDefaultGiveAmount(): String
    }


}
