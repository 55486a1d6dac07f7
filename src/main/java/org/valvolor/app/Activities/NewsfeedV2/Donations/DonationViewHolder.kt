/*
 * Binds one holder's group of payments to a donation card. It loads the holder's photo or a
 * placeholder into the background and wires a card click to the listener only when the holder's
 * profile is enabled. It then sets a summary sentence chosen by payment count. Spans styled from
 * the listener's typefaces split that sentence at the length of the holder's label.
 */
package org.valvolor.app.Activities.NewsfeedV2.Donations

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.NewsfeedPayment
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class DonationViewHolder(override val containerView: View, val listener: DonationViewHolder.DonationCardListener) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    val context: Context = itemView.context

    fun bind(content: Pair<BeaconHolder, List<NewsfeedPayment>>) {
        val beaconHolder = content.first
        if (beaconHolder.profileEnabled) {
            val beaconPhoto = beaconHolder.mobilePhoto

            if (beaconPhoto != null) {
                // If loading the photo fails, error() shows the placeholder instead.
                Glide.with(context).load(beaconPhoto).error(R.drawable.bh_placeholder_profile).into(containerView.findViewById<ImageView>(R.id.donationBackground))
            } else {
                Glide.with(context).load(R.drawable.bh_placeholder_profile).into(containerView.findViewById<ImageView>(R.id.donationBackground))
            }

            containerView.findViewById<CardView>(R.id.donationCard).setOnClickListener {
                listener.openBeaconHolderProfile(beaconHolder)
            }
        } else {
            Glide.with(context).load(R.drawable.bh_placeholder_profile).into(containerView.findViewById<ImageView>(R.id.donationBackground))
            // Views are recycled, so without clearing it a card last bound to an enabled holder
            // would still open that old profile.
            containerView.findViewById<CardView>(R.id.donationCard).setOnClickListener(null)
        }
        containerView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = getLabelTextFrom(content)

    }

    private fun getLabelTextFrom(content: Pair<BeaconHolder, List<NewsfeedPayment>>): SpannableString {
        val beaconHolder = content.first
        val payments = content.second
        // Example: firstName "Ana" with beaconEnabled false gives "Ana (Inactive)", so the bold
        // span covers 14 characters.
        val beaconName = "${beaconHolder.firstName}${if (beaconHolder.beaconEnabled) "" else " (Inactive)"}"
        // Groups built by DonationAdapter always hold at least one payment, so index 0 exists.
        val payment = payments[0]
        val message = when {
            payments.count() > 2 -> {
                // With 5 payments the label gets the first payer's name and 4 as the count of the
                // others.
                context.getString(R.string.newsfeed_v2_donations_more_than_2_label, beaconName, payment.relations.user?.name, payments.count() - 1)
            }
            payments.count() == 2 -> {
                context.getString(R.string.newsfeed_v2_donations_equal_to_2_label, beaconName, payment.relations.user?.name, payments[1].relations.user?.name)
            }
            payments.count() == 1 -> {
                if(payment.paymentSubscription != null) {
                    context.getString(R.string.newsfeed_v2_donations_one_recurring_label, beaconName, payment.relations.user!!.name)
                } else {
                    // This case tolerates a missing user. The recurring case above throws if
                    // relations.user is null.
                    context.getString(R.string.newsfeed_v2_donations_one_non_recurring_label, beaconName, payment.relations.user?.name)
                }
            }
            else -> {
                "$beaconName received an investment"
            }
        }
        val boldTypeFace = listener.boldTypeface
        val regularTypeFace = listener.regularTypeface
        val messageSpan = SpannableString(message)
        // Both offsets come from beaconName, so the bold part matches the name only when the
        // chosen string starts with it.
        messageSpan.setSpan(StyleSpan(boldTypeFace.style), 0, beaconName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageSpan.setSpan(StyleSpan(regularTypeFace.style), beaconName.length, messageSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return messageSpan
    }

    /**
     * DonationAdapter implements this, so the typefaces are loaded once in its init and shared by
     * every card.
     */
    interface DonationCardListener {
        fun openBeaconHolderProfile(beaconHolder: BeaconHolder)
        val boldTypeface: Typeface
        val regularTypeface: Typeface
    }
}
