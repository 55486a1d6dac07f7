/*
 * Fills one need card and routes its taps. bind first decides whether the need is financial
 * (amount above zero) and how much the current samaritan, identified through the listener, has
 * given. Those two values pick the bottom label, the card's tap target and which of two layouts is
 * shown. The financial layout shows the amount and a progress bar based on all donations, while
 * the other layout shows donation and messaging counts. The width constants here are read by the
 * section holder when sizing cards.
 */
package org.valvolor.app.Activities.NewsfeedV2.Needs

import android.content.Context
import android.view.View

import com.bumptech.glide.Glide

import java.text.DecimalFormat

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_newsfeed_v2_needs.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NewsfeedNeedPayment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.R

class NeedsViewHolder(itemView: View, val listener: NeedsViewHolderListener) :
    androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), LayoutContainer {
    /**
     * LayoutContainer lets the synthetic view properties below resolve against this card's view.
     */
    override val containerView: View?
        get() = itemView

    val context: Context = itemView.context

    interface NeedsViewHolderListener {
        val samaritanId: Int
        fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need)
        fun openMeetNeedFragment(beaconHolder: BeaconHolder, need: Need)
    }

    companion object {
        const val MARGIN_RIGHT_IN_DP = 90f
        const val MIN_WIDHT_IN_DP = 260f
        const val MAX_WIDHT_IN_DP = 280f

        private val ROUNDED_DECIMAL = DecimalFormat("#,###.00")

        fun getDisplayAmount(amount: Number): String {
            // For example, 1500 formats as 1,500.00 and becomes $1,500, while 1234.5 keeps its
            // cents as $1,234.50.
            return "$" + ROUNDED_DECIMAL.format(amount).removeSuffix(".00")
        }

        private fun getCompletionPercentage(need: Need): Int {
            var amountDonated = 0.0
            need.relations?.donations?.forEach { donation ->
                amountDonated += donation.amounts.given
            }
            // Sums every donor's given amount, not only the current samaritan's, and truncates
            // toward zero, so 75 given of 300 yields 25. This is only reached for financial needs,
            // so the amount is above zero.
            return ((amountDonated / need.amount.toFloat()) * 100).toInt()
        }

        private fun getDonationCount(need: Need): Int {
            need.relations?.donations?.apply {
                // Counts donation entries, so one donor giving twice counts as two. No relations
                // or no donations gives 0.
                return size
            }
            return 0
        }

        // Counts distinct senders among the encouragements
        private fun getMessageCount(need: org.valvolor.api.Models.Need?): Int {
            // Missing relations or encouragements return 0; a null need throws.
            val numberOfSamaritans =  need!!.relations?.encouragements?.groupingBy { it.senderId }?.eachCount() ?: return 0
            return numberOfSamaritans.size
        }
    }

    fun bind(need: Need) {
        val isNeedFinancial = need.amount?.let {
            it > 0
        } ?: false

        var beaconHolderName = "Beacon Holder"
        // Only the current samaritan's donations count here, so another donor's gift still leaves
        // this card asking for help.
        val amountGiven = need.relations?.donations?.getDonatedAmount() ?: 0.0

        updateBottomGroup(amountGiven)

        // Without relations, the name keeps its default and no picture or tap handlers are set.
        need.relations?.apply {
            beaconHolderName = homeless.firstName
            Glide.with(context).load(homeless.mobilePhoto)
                .error(R.drawable.bh_placeholder_profile)
                .into(needsProfilePicture)

            needsCard.setOnClickListener {
                // A financial need this samaritan hasn't funded opens the financial sheet. Once
                // they have given anything, the card opens the profile instead. A non-financial
                // need they haven't given to opens the general sheet.
                if (isNeedFinancial && amountGiven <= 0) {
                    listener.openMeetNeedFinanciallyFragment(homeless, need)
                } else if (amountGiven > 0) {
                    openProfile(homeless)
                } else {
                    listener.openMeetNeedFragment(homeless, need)
                }
            }
            needsProfilePicture.setOnClickListener {
                openProfile(homeless)
            }
        }

        // Update homelessName label
        needsProfileName.text = beaconHolderName

        if (isNeedFinancial) {
            bindAsNeedWithAmount(need)
        } else {
            bindAsNeedWithoutAmount(need, beaconHolderName)
        }
    }

    private fun updateBottomGroup(amountGiven: Double) {
        if (amountGiven > 0) {
            needsBottomLabel.text = "${getDisplayAmount(amountGiven)} given to need"
            needsBottomIcon.text = "check"
            needsBottomIcon.setTextColor(context.resources.getColor(R.color.green))
        } else {
            needsBottomLabel.text = "Help meet this need"
            needsBottomIcon.text = "arrow-right"
            needsBottomIcon.setTextColor(context.resources.getColor(R.color.purple0))
        }
    }

    private fun bindAsNeedWithAmount(need: Need) {
        needsItemDescription.text = need.description
        needsItemAmount.text = getDisplayAmount(need.amount)
        needsItemAmount.visibility = View.VISIBLE
        needsFinancialNeedGroup.visibility = View.VISIBLE
        needsNonFinancialNeedGroup.visibility = View.GONE
        updateProgressBar(getCompletionPercentage(need))
    }

    private fun bindAsNeedWithoutAmount(need: Need, beaconHolderName: String) {
        needsItemDescription.text = need.description
        needsItemAmount.visibility = View.GONE
        needsFinancialNeedGroup.visibility = View.GONE
        needsNonFinancialNeedGroup.visibility = View.VISIBLE

        val donationCount = getDonationCount(need)
        // Only the singular case is written out; every other count, including zero, uses the
        // format string with the count and name.
        needsSamaritansDonatedLabel.text = if(donationCount == 1) {
            "1 samaritan donated to $beaconHolderName"
        } else {
            context.getString(R.string.newsfeed_v2_needs_donation_count_label, donationCount, beaconHolderName)
        }

        needsSamaritansMessagedGroup.visibility = View.VISIBLE
        val messageCount = getMessageCount(need)

        needsSamaritansMessagedLabel.text = if(messageCount == 1) {
            "1 samaritan messaged $beaconHolderName"
        } else {
            context.getString(R.string.newsfeed_v2_message_count_label, messageCount, beaconHolderName)
        }
    }

    private fun updateProgressBar(percentage: Int) {
        // Clamps to 0..100, so an overfunded need at 130 percent shows a full bar and the label
        // 100.
        val completionPercentage = when {
            percentage < 0 -> {
                0
            }
            percentage > 100 -> {
                100
            }
            else -> percentage
        }
        needsProgressBar.progress = completionPercentage
        needsProgressLabel.text =
            context.getString(R.string.newsfeed_v2_needs_progress_label, completionPercentage)
    }

    internal fun openProfile(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToProfile(context, beaconHolder)
    }

    private fun List<NewsfeedNeedPayment>?.getDonatedAmount(): Double {
        val currentSamaritanId = listener.samaritanId
        // A null list gives 0.0, and so does a list with no payment from this samaritan, because
        // an empty sum is 0.0.
        return this?.filter { currentSamaritanId == it.userId }?.map {
            it.amounts.given
        }?.sum() ?: 0.0
    }
}
