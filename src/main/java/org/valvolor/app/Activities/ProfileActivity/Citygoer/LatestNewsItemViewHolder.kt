/*
 * Binds one goal row of a profile's latest-news list: bind stores the goal action and profile,
 * sums the current user's pending payments and chooses one of three looks (temporary bonus,
 * confirmed bonus with a cancel link, or an "Add a bonus" button). The format helpers toggle the
 * same set of views, so each must set every view it shares with the others. A cancel tap goes to
 * the view model, which then calls refreshViewHolder with the row's adapter position.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

/**
 * The listener may be null, in which case the "Add a bonus" tap does nothing; refreshViewHolder is
 * called only from the cancel flow.
 */
class LatestNewsItemViewHolder(itemView: View,
                               var listener: ProfileLatestNewsFragment.LatestNewsItemListener?,
                               var refreshViewHolder: (position: Int) -> Unit)
    : RecyclerView.ViewHolder(itemView), LayoutContainer {

    /**
     * These three are set in bind; the format and sum helpers read them, so calling those helpers
     * before bind throws UninitializedPropertyAccessException.
     */
    lateinit var profile: BeaconHolder
    lateinit var goalAction: GoalAction
    lateinit var userSessionData: UserSessionData
    /**
     * The arrow's text and colors are captured from the layout at construction so formatBaseGoal
     * can restore them after formatTempGoal replaced them with "check" in green on a reused
     * holder.
     */
    private val defaultArrowText: CharSequence = itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).text
    private val defaultArrowColors = itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).textColors
    override val containerView: View?
        get() = itemView

    fun bind(goalAction: GoalAction, beaconHolder: BeaconHolder, context: Context, isFirst: Boolean, isLast: Boolean, viewModel: ProfileViewModel) {
        // This must be created before getDonationInfo, which compares each payment's user id
        // against this session.
        userSessionData = UserSessionData(context)

        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).setFontWeight(1)

        // Formatting goal
        val payment = viewModel.getPendingPaymentForGoalAction(goalAction)
        // These fields must be set before getDonationInfo and the click listeners, which read them
        // instead of the parameters.
        this.goalAction = goalAction
        this.profile = beaconHolder
        val donationAmount = getDonationInfo()

        itemView.findViewById<IconTextView>(R.id.checkCompletedGoalProfile).setFontWeight(1)

        // A temporary transaction wins even when amounts are positive; otherwise the confirmed
        // look needs both the user's own sum and the view model's pending payment above zero, so
        // an own sum of 0 with a 10 payment falls to the base look.
        if (isTempTransaction()) {
            formatTempGoal(context)
        } else if (donationAmount > 0 && payment != null && payment.amount!!.toDouble() > 0) {
            formatPermGoal(donationAmount)
        } else {
            formatBaseGoal()
        }

        itemView.findViewById<TextViewWithTypeface>(R.id.profileGoalStakeDescription).text = goalAction.goal?.description

        // The cancel link gets a listener only when the view model returned a pending payment;
        // after cancelling, the row is refreshed at its current adapter position.
        if (payment != null) {
            itemView.findViewById<TextViewWithTypeface>(R.id.cancelCompletedGoalProfileText).setOnClickListener {
                viewModel.cancelGoalStake(payment) { refreshViewHolder(adapterPosition) }
            }
        }

        // Display pending payment amount
        if (goalAction.relations?.pendingPayments?.isNotEmpty() == true) {
            itemView.findViewById<TextViewWithTypeface>(R.id.goalsTotalAmountProfile).visibility = View.VISIBLE
            itemView.findViewById<TextViewWithTypeface>(R.id.goalsTotalAmountProfile).text = "${getDisplayAmount(sumPendingPayments())} bonus"
        } else {
            itemView.findViewById<TextViewWithTypeface>(R.id.goalsTotalAmountProfile).visibility = View.GONE
        }

        // Only the first row shows the top spacer, and only the last shows the bottom spacer while
        // hiding view5.
        if (!isFirst) {
            itemView.findViewById<View>(R.id.topSpacer).visibility = View.GONE
        } else
            itemView.findViewById<View>(R.id.topSpacer).visibility = View.VISIBLE

        if (isLast) {
            itemView.findViewById<View>(R.id.bottomSpacer).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view5).visibility = View.GONE
        } else {
            itemView.findViewById<View>(R.id.bottomSpacer).visibility = View.GONE
            itemView.findViewById<View>(R.id.view5).visibility = View.VISIBLE
        }
    }

    /**
     * The confirmed look replaces the give button with the check, the bonus text and the cancel
     * link.
     */
    private fun formatPermGoal(donationAmount: Double) {
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedGoalProfileText).text =
            "${getDisplayAmount(donationAmount)} bonus added"
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedGoalProfileText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.checkCompletedGoalProfile).visibility = View.VISIBLE
        itemView.findViewById<TextViewWithTypeface>(R.id.cancelCompletedGoalProfileText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.giveButtonTextProfile).visibility = View.GONE
    }

    /**
     * The temporary look keeps the give text but turns the arrow into a green check, and it clears
     * the click listener so the pending row cannot start another stake.
     */
    private fun formatTempGoal(context: Context) {

        val donationAmount = getDonationInfo()

        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).text = "check"
        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).setTextColor(context.resources.getColor(R.color.green))
        itemView.findViewById<TextViewWithTypeface>(R.id.giveButtonTextProfile).text = "${getDisplayAmount(donationAmount)} Bonus" +
                " added"
        itemView.findViewById<ConstraintLayout>(R.id.profileGoalStakeIsInactiveGroup).setOnClickListener(null)
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedGoalProfileText).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.checkCompletedGoalProfile).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.cancelCompletedGoalProfileText).visibility = View.GONE
    }

    private fun formatBaseGoal() {
        itemView.findViewById<TextViewWithTypeface>(R.id.giveButtonTextProfile).text = "Add a bonus"
        itemView.findViewById<TextViewWithTypeface>(R.id.giveButtonTextProfile).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).text = defaultArrowText
        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).setTextColor(defaultArrowColors)
        itemView.findViewById<IconTextView>(R.id.giveButtonArrowProfile).visibility = View.VISIBLE
        // The click reports the profile and goalAction fields as they are when tapped, that is,
        // from the latest bind.
        itemView.findViewById<ConstraintLayout>(R.id.profileGoalStakeIsInactiveGroup).setOnClickListener { listener?.onGoalStakeBtnClicked(profile, goalAction) }
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedGoalProfileText).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.checkCompletedGoalProfile).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.cancelCompletedGoalProfileText).visibility = View.GONE
    }

    /**
     * Sums only payments whose method belongs to the logged-in user; for payments of 5 (own) and
     * 10 (another user), it returns 5. It requires relations and every counted amount to be
     * non-null.
     */
    private fun getDonationInfo(): Double {
        var amount = 0.0
        for (pendingPayment in goalAction.relations!!.pendingPayments) {
            if (pendingPayment.paymentMethod?.userId == userSessionData.getUserID())
                amount += pendingPayment.amount!!
        }
        return amount
    }

    private fun isTempTransaction(): Boolean {
        // A null relations or payment list yields false rather than throwing.
        return goalAction.relations?.pendingPayments?.any {it.payment?.transactionId == "temp"} ?: false
    }

    /**
     * It adds every pending payment regardless of user, so 5 and 10 give 15, shown as "$15 bonus".
     */
    private fun sumPendingPayments(): Double {
        var amount = 0.0
        for (pendingPayment in goalAction.relations!!.pendingPayments) {
            amount += pendingPayment.amount!!
        }
        return amount
    }

    companion object {
        /**
         * Grouping commas with at most two decimals, so 1234.567 formats as "1,234.57" and 5.0 as
         * "5".
         */
        private val ROUNDED_DECIMAL = DecimalFormat("#,###.##")

        /**
         * The first "$" is a literal dollar sign placed before the formatted number, giving for
         * example "$1,234.57".
         */
        fun getDisplayAmount(amount: Number): String {
            return "$${ROUNDED_DECIMAL.format(amount)}"
        }
    }

    private fun  getTotalNumberOfDonationsForGoal(goalAction: GoalAction): Float {
        var totalNumberOfDonations = 0.0f
        for (pendingPayment in goalAction.relations!!.pendingPayments) {
            totalNumberOfDonations += pendingPayment.amount!!
        }
        return totalNumberOfDonations
    }

}
