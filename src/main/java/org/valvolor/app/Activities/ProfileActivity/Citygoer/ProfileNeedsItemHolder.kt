/*
 * Renders one need as a RecyclerView row on a profile and forwards help clicks to the listener.
 * bind must run before anything else: it creates the session data and stores the need, and the
 * helpers and click handler read both. A need with a positive amount shows its formatted amount
 * and a funding progress bar. Any other need shows counts of message senders and donations
 * instead. The bottom area then takes one of four states, checked in priority order: a "temp"
 * donation by the current user, any matched donation by that user, a message from that user, or
 * the call to action.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.profile_needs_item.view.*

import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NewsfeedNeedPayment
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class ProfileNeedsItemHolder(itemView: View, val listener: ProfileNeedsItemHolderListener?) :
    RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    /**
     * Set by bind and read with !! by the click handler and display helpers, so it must be
     * non-null before any of them run.
     */
    var need: Need? = null
    /**
     * Rebuilt from the view's context on every bind and used to identify the current user's
     * donations and messages.
     */
    lateinit var userSessionData: UserSessionData

    fun bind(need: Need, isFirst: Boolean, isLast: Boolean) {

        userSessionData = UserSessionData(context)
        this.need = need

        val amount = need.amount
        // A null amount counts as zero, so the need is treated as non-financial.
        if (amount ?: 0.0f > 0.0f) {
            containerView.needsAmountTv.visibility = View.VISIBLE
            containerView.needProgressPercentText.visibility = View.VISIBLE
            // For example, 25.5 becomes "$25.50".
            containerView.needsAmountTv.text = "$"+format(amount ?: 0.0f)

            displayDonationsProgressBar(amount ?: 0.0f)
        } else {
            displayEncouragementSenderCountMessage()
            displayDonorCountMessage()
        }

        // Set before updateBottomGroup because the completed, donated and message-sent states
        // clear this listener; setting it afterwards would make those rows clickable again.
        containerView.needBtnLayout.setOnClickListener { onHelpClick() }

        containerView.needDescriptionTv.text = need.description

        // Spacer views appear only on the first and last rows, and are reset on every bind because
        // holders are recycled.
        containerView.citygoerNeedsMarginTopTv.visibility = if (isFirst) View.VISIBLE else View.GONE
        containerView.citygoerMarginBottomTv.visibility = if (isLast) View.VISIBLE else View.GONE

        updateBottomGroup(need)
    }

    private fun updateBottomGroup(need: Need) {
        // The sum of matched amounts (not given amounts) from the current user's donations.
        val donatedAmount = getDonatedAmount(need.relations.donations)

        // Drops trailing zeros, so 12.0 becomes "12" and 12.5 becomes "12.5".
        val df = DecimalFormat("#.##")
        val strDonatedAmount = df.format(donatedAmount)

        // The button and icon are made visible again here because the donated branch hides them
        // and a recycled holder may still carry that state.
        containerView.currentNeedsIcon.setFontWeight(Typeface.BOLD)
        containerView.currentNeedsBtn.visibility = View.VISIBLE
        containerView.currentNeedsIcon.visibility = View.VISIBLE

        val messageSentForNeed = isMessageSentForNeed(need)

        if (isNeedCompletedForUiChange(need)) {
            containerView.currentNeedsBtn.text = "$" + strDonatedAmount + " Given"
            containerView.currentNeedsIcon.text = "check"
            containerView.currentNeedsIcon.setTextColor(context.resources.getColor(R.color.green))
            containerView.needBtnLayout.setOnClickListener(null)
            containerView.checkCompletedProfile.visibility = View.GONE
            containerView.checkCompletedProfileText.visibility = View.GONE
        } else if (donatedAmount > 0) {

            // This is reached only when donatedAmount is above zero, so the user has at least one
            // donation and getDonatedDate has an element to read.
            val shortDate = SimpleDateFormat("MMMM dd, yyyy").format(getDonatedDate(need.relations.donations))

            containerView.currentNeedsBtn.visibility = View.GONE
            containerView.currentNeedsIcon.visibility = View.GONE
            containerView.checkCompletedProfile.setFontWeight(Typeface.BOLD)
            containerView.checkCompletedProfileText.text = "$" + strDonatedAmount + " given on " + shortDate
            containerView.checkCompletedProfile.visibility = View.VISIBLE
            containerView.checkCompletedProfileText.visibility = View.VISIBLE
            containerView.needBtnLayout.setOnClickListener(null)

        } else if (messageSentForNeed) {
            containerView.currentNeedsBtn.text = "message sent"
            containerView.currentNeedsIcon.text = "check"
            containerView.currentNeedsIcon.setTextColor(context.resources.getColor(R.color.green))
            containerView.needBtnLayout.setOnClickListener(null)
            containerView.checkCompletedProfile.visibility = View.GONE
            containerView.checkCompletedProfileText.visibility = View.GONE
        } else {
            // In this state the click listener set in bind is kept, so the row still opens a
            // fragment.
            containerView.currentNeedsBtn.text = "Help meet this need"
            containerView.currentNeedsIcon.text = "arrow-right"
            containerView.currentNeedsIcon.setTextColor(context.resources.getColor(R.color.purple0))

            containerView.checkCompletedProfile.visibility = View.GONE
            containerView.checkCompletedProfileText.visibility = View.GONE
        }
    }

    // A donation by the current user with the "temp" token marks the need as completed in the UI
    private fun isNeedCompletedForUiChange(need: Need): Boolean {
        return need.relations.donations.any { el -> el.userId == userSessionData.userID && el.token == "temp" }

    }

    private fun isMessageSentForNeed(need: Need): Boolean {
        return need.relations.encouragements.any { el -> el.senderId == userSessionData.userID }
    }

    /**
     * A null list gives 0.0; an empty list or no donations by this user also sums to 0.0.
     */
    private fun getDonatedAmount(donations: List<NewsfeedNeedPayment>?): Double {
        val userId = userSessionData.userID
        if ( donations == null ) return 0.0
        return donations
            .filter { el -> el.userId == userId }
            .map { el -> el.amounts.matched }
            .sum()

    }

    private fun getDonatedDate(donations: List<NewsfeedNeedPayment>?): Date {
        val userId = userSessionData.userID
        // Returns the current date when there are no donations. Otherwise it returns the date of
        // the user's first donation in list order.
        return if ( donations.isNullOrEmpty()) {
            Date()
        } else {
            val ds = donations
                .filter { el -> el.userId == userId }
                .map { el -> el.date }
            ds[0]
        }
    }


    /**
     * The amount picks the financial fragment over the general one, using the same positive-amount
     * test as bind.
     */
    private fun onHelpClick() {
        if ((need!!.amount ?: 0.0f) > 0.0f) {
            listener?.openMeetNeedFinanciallyFragment(need!!, position)
        } else {
            listener?.openMeetNeedFragment(need!!, position)
        }
    }

    // Keeps at most two decimal places, padding a single decimal digit with a trailing zero
    fun format(n: Number): String {
        // Truncates instead of rounding. 12.345 gives "12.34", 12.5 gives "12.50", and 12.0 gives
        // "12" because a decimal part of "0" takes the integral branch.
        val stringifiedDouble = n.toString()
        val integralAndDecimal = stringifiedDouble.split(".")
        if(  integralAndDecimal.size == 2 && integralAndDecimal[1] != "0" ) {
            if( integralAndDecimal[1].length == 1 )
               return  stringifiedDouble + "0"
            else
                return "${integralAndDecimal[0]}.${integralAndDecimal[1].substring(0, 2)}"
        } else return "${integralAndDecimal[0]}"
    }

    /**
     * Implemented by the host screen, which opens the fragment for the clicked need and its
     * adapter position.
     */
    interface ProfileNeedsItemHolderListener {
        fun openMeetNeedFragment(need: Need, position: Int)
        fun openMeetNeedFinanciallyFragment(need: Need, position: Int)
    }


    /**
     * Returning itemView lets the synthetic view accessors above look up the row's child views.
     */
    override val containerView: View
        get() = this.itemView
    val context: Context get() = this.itemView.context

    fun getMessageSenderCount(): Int {

        if (need!!.relations != null) {
            val listOfEncouragements = need!!.relations.encouragements
            // Counts distinct senders, not messages. Senders [a, a, b] give 2.
            return listOfEncouragements.groupingBy { it.senderId }.eachCount().size
        } else return 0
    }

    private fun displayEncouragementSenderCountMessage() {

        containerView.messageCountContainer.visibility = View.VISIBLE
        val encouragementSenderCount = getMessageSenderCount()


        // The count uses the singular wording only for exactly one sender.
        if (encouragementSenderCount == 1) containerView.encouragementSendersCountText.text = "$encouragementSenderCount  samaritan messaged ${getBeaconHolderName()}"
        else if (encouragementSenderCount > 1) containerView.encouragementSendersCountText.text = "$encouragementSenderCount  samaritans messaged ${getBeaconHolderName()}"
        else containerView.encouragementSendersCountText.text = "0 samaritans messaged ${getBeaconHolderName()}"
    }

    private fun displayDonorCountMessage() {
        containerView.donationIcon.visibility = View.VISIBLE

        // This counts donation entries, not distinct donors, so two donations from one person read
        // as "2 samaritans".
        if (need!!.relations != null && need!!.relations.donations.size == 1) {
            containerView.donationCountText.text = "${need!!.relations.donations.size}  samaritan donated to ${getBeaconHolderName()}"
        } else if (need!!.relations != null && need!!.relations.donations.size != 1) {
            containerView.donationCountText.text = "${need!!.relations.donations.size}  samaritans donated to ${getBeaconHolderName()}"

        } else {
            containerView.donationCountText.text = "0 samaritans donated to ${getBeaconHolderName()}"

        }
    }

    private fun displayDonationsProgressBar(amount: Float) {
        containerView.progressBarBorder.visibility =  View.VISIBLE
        containerView.needProgressBarFill.visibility = View.VISIBLE

        if(need!!.relations != null) {
            val givenDonations =  need!!.relations.donations
            if (givenDonations.size > 0) {
                var matchedCount = 0
                var givenCount =0
                // Each donation's given and matched amounts are cut to Int before they are added,
                // so fractions are lost per donation.
                givenDonations.map {  givenCount += it.amounts.given.toInt() }
                givenDonations.map {  matchedCount += it.amounts.matched.toInt() }

                // With amount 200, given 50.7 (counted as 50) and matched 50, this is 100 / 200 =
                // 0.5. That sets the guideline at 0.5 and the text to "50% funded".
                val percentFunded = (givenCount + matchedCount).div(amount)

                // Overfunding is capped so the fill never extends past the border.
                if(percentFunded > 1){
                    containerView.progressBarGuideline.setGuidelinePercent(1.0F)
                    containerView.needProgressPercentText.text = "100% funded"

                } else {
                    containerView.progressBarGuideline.setGuidelinePercent(percentFunded)
                    containerView.needProgressPercentText.text =   "${(percentFunded*100).toInt()}% funded"

                }
            }

        }

    }
    /**
     * Returns null if the relations, the person or the first name is null.
     */
    private fun getBeaconHolderName(): String? {
        return need?.relations?.homeless?.firstName
    }
}
