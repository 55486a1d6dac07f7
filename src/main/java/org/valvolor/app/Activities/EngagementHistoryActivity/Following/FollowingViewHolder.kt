/*
 * Fills one list row for a followed holder. It picks the holder from the most recent transaction,
 * or else from the most recent message or donation, and hides the row content when neither gives
 * one. bind then fills, in order, the name and photo, the interaction line, the activity line and
 * the donate label text, and finally sets the click handlers. The listener supplies the current
 * user id, which decides between "You" and "A samaritan", and the default give amount, and it
 * receives all three clicks. Companion helpers build the sentences, format dates, and switch the
 * typeface at the first colon.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.Following

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FollowedHolder
import org.valvolor.api.Models.MessageOrDonation
import org.valvolor.api.Models.Transaction
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.R

class FollowingViewHolder(itemView: View,
                          private val listener: FollowingViewHolderListener
) : DotConnectorsViewHolderContent<FollowedHolder>(itemView) {

    override var contentView: View = itemView.findViewById(R.id.engagement_following_main_content)
    var profileImage: CircleImageView = itemView.findViewById(R.id.engagement_following_profile_image)
    var nameLabel: TextView = itemView.findViewById(R.id.engagement_following_name_view)
    var interactionLabel: TextView = itemView.findViewById(R.id.engagement_following_desc1)
    var activityLabel: TextView = itemView.findViewById(R.id.engagement_following_desc2)
    var sendMessageLabel: TextView = itemView.findViewById(R.id.engagement_following_send_message)
    var donateLabel: TextView = itemView.findViewById(R.id.engagement_following_donate)

    /**
     * The super call runs before anything else, so base-class binding applies even when the
     * content is then hidden.
     */
    override fun bind(context: Context, item: FollowedHolder, isLast: Boolean) {
        super.bind(context, item, isLast)

        val beaconHolder = getBeaconHolder(item)
        // With no holder, the setup below is skipped and the labels keep whatever text they had
        // from an earlier bind, hidden under GONE.
        if (beaconHolder == null){
            this.contentView.visibility = View.GONE
            return
        }

        // Needed because an earlier bind on this same view may have set the content to GONE.
        this.contentView.visibility = View.VISIBLE
        setupNameAndImage(context, beaconHolder)
        displayMessageOrDonation(context, item.mostRecentMessageOrDonation)
        displayTransaction(context, item.mostRecentTransaction)
        setupDonationButton(context)
        setupListeners(beaconHolder)
    }

    private fun setupNameAndImage(context: Context, beaconHolder: BeaconHolder) {
        nameLabel.text = beaconHolder.name
        Glide.with(context)
            .load(beaconHolder.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(profileImage)
    }

    private fun displayMessageOrDonation(context: Context, messageOrDonation: MessageOrDonation?) {

        if (messageOrDonation != null){
            interactionLabel.visibility = View.VISIBLE
            // The formatted resource string gets a bold prefix up to the first ':'. Both typefaces
            // are loaded from assets again on every bind.
            interactionLabel.text = boldString(context.getString(R.string.engagement_history_interaction_label,
                getLastInteractionText(messageOrDonation, listener.getCurrentUserId())),
                    boldUpToAndIncluding = ':',
                    boldTypeface = Typeface.createFromAsset(context.assets, "fonts/manrope-bold.otf"),
                    regularTypeface = Typeface.createFromAsset(context.assets, "fonts/manrope-regular.otf"))
        } else{
            interactionLabel.visibility = View.GONE
        }
    }

    private fun displayTransaction(context: Context, transaction: Transaction?) {

        if (transaction != null){
            activityLabel.visibility = View.VISIBLE
            // Built the same way as the interaction line, but from the transaction text.
            activityLabel.text = boldString(context.getString(R.string.engagement_history_activity_label,
                getLatestActivityText(transaction, listener.getCurrentUserId())),
                    boldUpToAndIncluding = ':',
                    boldTypeface = Typeface.createFromAsset(context.assets, "fonts/manrope-bold.otf"),
                    regularTypeface = Typeface.createFromAsset(context.assets, "fonts/manrope-regular.otf"))
        } else{
            activityLabel.visibility = View.GONE
        }
    }

    private fun setupDonationButton(context: Context) {
        // The amount comes from the listener as an already formatted String and is inserted into
        // the resource as it is.
        donateLabel.text = context.getString(R.string.engagement_history_donate_button, listener.getDefaultGiveAmount())
    }

    /**
     * Each lambda captures this bind's holder, and setting a handler replaces the one set by an
     * earlier bind.
     */
    private fun setupListeners(beaconHolder: BeaconHolder) {
        profileImage.setOnClickListener {
            listener.onOpenProfileClick(beaconHolder)
        }
        sendMessageLabel.setOnClickListener {
            listener.onSendMessageClick(beaconHolder)
        }
        donateLabel.setOnClickListener {
            listener.onDonateLabelClick(beaconHolder)
        }
    }

    companion object {
        /**
         * The output format follows the default locale, so a date may read like "Mar 5, 2021".
         */
        private val OUTPUT_DATE_FORMAT = SimpleDateFormat("MMM d, yyyy")
        /**
         * The pattern has no zone, so input is read in the device's default time zone.
         */
        private val INPUT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        fun getStringFromDate(date: Date): String = OUTPUT_DATE_FORMAT.format(date)

        /**
         * SimpleDateFormat.parse throws ParseException when the string does not match the pattern.
         */
        fun getDateFromInputString(date: String): Date = INPUT_DATE_FORMAT.parse(date)

        private fun getLastInteractionText(messageOrDonation: MessageOrDonation, userId: Int): String{
            val donation = messageOrDonation.donation
            // A donation takes precedence: the message is only read when donation is null.
            if (donation != null) {

                // Compares the signed-in user with the donor. For example, userId 7 and
                // donation.userId 7 give "You gave ...", and any other id gives "A samaritan gave
                // ...".
                val userGaveText: String = when  (userId) { donation.userId -> "You" else -> "A samaritan" }
                val amount = donation.amount
                val name = donation.beaconHolder.firstName
                val date = donation.date

                return "$userGaveText gave $amount to $name on ${getStringFromDate(date)}"
            } else {

                // Requires a message whenever donation is null, or this throws a
                // NullPointerException.
                val message = messageOrDonation.message!!
                val userWroteText: String = when (message.userId) { userId -> "You"  else -> "A samaritan" }
                val name = message.beaconHolder.name
                // Unlike donation.date, createdAt is a String, so it is parsed with
                // INPUT_DATE_FORMAT before formatting.
                val dateString = message.createdAt
                val date = getDateFromInputString(dateString)

                return "$userWroteText wrote a note to $name on ${getStringFromDate(date)}"
            }
        }

        private fun getLatestActivityText(transaction: Transaction, userId: Int): String {
            val payment = transaction.payment
            if (payment != null){
                val userGaveText: String = when (userId) { payment.userId -> "You" else -> "A samaritan" }
                val name = payment.beaconHolder.firstName
                return "$userGaveText gave to $name"
            } else {
                // With no payment, a touchpoint must be present, and its description is shown
                // verbatim.
                val touchpoint = transaction.touchpoint!!
                return touchpoint.description
            }
        }

        // Text up to and including the first occurrence of the given char uses the bold typeface, the rest the regular one
        fun boldString(text: String, boldUpToAndIncluding: Char, boldTypeface: Typeface, regularTypeface: Typeface): SpannableString {
            val spannable = SpannableString(text)
            // indexOf returns -1 when the char is absent, so the index becomes 0, the bold span is
            // empty and the whole text is regular. For "Latest: You gave", ':' is at 6, giving 7,
            // so "Latest:" is bold.
            val indexOf = spannable.indexOf(boldUpToAndIncluding) + 1
            spannable.setSpan (CustomTypefaceSpan(boldTypeface), 0, indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan (CustomTypefaceSpan(regularTypeface), indexOf, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        private fun getBeaconHolder(followedHolder: FollowedHolder): BeaconHolder? {
            val transaction = followedHolder.mostRecentTransaction
            val messageOrDonation = followedHolder.mostRecentMessageOrDonation

            // A transaction wins over a message or donation. If a transaction exists but has
            // neither payment nor touchpoint, the result is null and the message or donation is
            // not consulted.
            return when {
                transaction != null -> transaction.payment?.beaconHolder
                    ?: transaction.touchpoint?.beaconHolder
                // This checks the message before the donation, the reverse of
                // getLastInteractionText. The !! throws when both are null.
                messageOrDonation != null -> messageOrDonation.message?.beaconHolder
                    ?: messageOrDonation.donation!!.beaconHolder
                else -> null
            }
        }
    }

    /**
     * Implemented by the screen that owns the list, and passed to each holder at construction.
     */
    interface FollowingViewHolderListener {
        fun getCurrentUserId(): Int
        fun getDefaultGiveAmount(): String
        fun onOpenProfileClick(beaconHolder: BeaconHolder)
        fun onSendMessageClick(beaconHolder: BeaconHolder)
        fun onDonateLabelClick(beaconHolder: BeaconHolder)
    }
}
