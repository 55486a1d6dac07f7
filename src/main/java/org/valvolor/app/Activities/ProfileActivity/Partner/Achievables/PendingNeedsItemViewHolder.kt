/*
 * Binds one Need into a list row: a title, then either a dollar goal with a funded-percentage bar
 * or, when there is no positive amount, counts of samaritans who messaged or donated, and a pair
 * of mark-met and cancel buttons styled by the need's status. Each bind sets visibility, text,
 * bottom padding and click listeners afresh on the row's views. Clicks go to the
 * AchievableViewHolderListener with the need and the row's adapter position, and the same listener
 * supplies the beacon holder name used in the count messages. bindData must run before any click
 * or helper, since they all read the need it stores.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Row holder for a Need item; the title view is looked up through itemView, every other view
 * through containerView, and user actions are forwarded to listener.
 */
class PendingNeedsItemViewHolder(
        itemView: View,
        override val containerView: View,
        val listener: AchievableViewHolderListener
) : AchievableViewHolder(itemView), LayoutContainer
{
    // Set by bindData; every helper and both click handlers read it, so none of them may run
    // before the first bind or the lateinit access throws.
    private lateinit var need:Need

    // Captured once at construction, before any bind changes the padding: bindData cuts the bottom
    // padding to 10 when controls are off and restores this value when they are on, so a recycled
    // row gets its layout padding back.
    private val defaultBottomPadding = containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingBottom

    override fun bindData(achievable: Achievable)
    {
        // Throws ClassCastException if this holder is handed an Achievable that is not a Need.
        need = achievable as Need

        itemView.findViewById<TextViewWithTypeface>(R.id.needTitleText).text = need.description.toString()

        // If need has amount then show cost bubble and progress bar,
        // otherwise show encouragement & donor messages
        if (need.amount != null && need.amount!! > 0)
        {
            displayNeedCostBubble(need.amount!!)

            // The positive-amount check above is what keeps displayDonationsProgressBar from
            // dividing by zero.
            displayDonationsProgressBar(need.amount!!)
        } else {
            // With no positive goal, the cost bubble and both parts of the bar are hidden; the
            // percent text view stays visible and displayDonorCountMessage reuses it for the donor
            // count.
            containerView.findViewById<LinearLayout>(R.id.needCostView).visibility = View.GONE
            containerView.findViewById<ConstraintLayout>(R.id.progressBarBorder).visibility = View.GONE
            containerView.findViewById<View>(R.id.needProgressBarFill).visibility = View.GONE

            displayEncouragementSenderCountMessage()

            displayDonorCountMessage()
        }

        // Listeners are installed on every bind, before displayAchievedButton, because that method
        // clears one of them for completed or cancelled needs; reinstalling here lets a recycled
        // row regain a click it lost for an earlier need.
        containerView.findViewById<LinearLayout>(R.id.cancelButton).setOnClickListener {
            cancelButtonClick()
        }

        containerView.findViewById<LinearLayout>(R.id.achievedButton).setOnClickListener {
            completeButtonClicked()
        }

        // Completed and cancelled both count as achieved, so in displayAchievedButton a completed
        // or cancelled status always gets the filled purple style.
        val isAchieved = (need.status == "cancelled" || need.status == "completed")

        displayAchievedButton(isAchieved, need.status)

        if (!achievable.controlsEnabled)
        {
            containerView.findViewById<LinearLayout>(R.id.progressContainer).visibility = View.GONE
            containerView.findViewById<LinearLayout>(R.id.achievedButton).visibility = View.GONE
            containerView.findViewById<LinearLayout>(R.id.cancelButton).visibility = View.GONE
            // setPadding takes pixels, so this bottom padding is 10 px at any screen density;
            // left, top and right are read back so only the bottom changes.
            containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).setPadding(
                    containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingLeft,
                    containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingTop,
                    containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingRight,
                    10)
        } else {
            containerView.findViewById<LinearLayout>(R.id.progressContainer).visibility = View.VISIBLE
            containerView.findViewById<LinearLayout>(R.id.achievedButton).visibility = View.VISIBLE
            containerView.findViewById<LinearLayout>(R.id.cancelButton).visibility = View.VISIBLE
            containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).setPadding(
                    containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingLeft,
                    containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingTop,
                    containerView.findViewById<ConstraintLayout>(R.id.partnerNeedView).paddingRight,
                    defaultBottomPadding)
        }

        need.isAchieved()
    }

    // Counts distinct sender ids, not messages: encouragements from senders [a, b, a] group into
    // two keys and return 2. Returns 0 when relations is null.
    fun getMessageSenderCount(): Int {
        if (need.relations != null) {
            return need.relations.encouragements.groupingBy { it.senderId }.eachCount().size
        }
        return 0
    }


    private fun displayEncouragementSenderCountMessage() {
        containerView.findViewById<LinearLayout>(R.id.messageCountContainer).visibility = View.VISIBLE
        val count = getMessageSenderCount()

        // Singular wording only for exactly one sender; the else branch covers zero, the only
        // other value a distinct count can take.
        containerView.findViewById<TextViewWithTypeface>(R.id.encouragementSendersCountText).text =
                when {
                    count == 1 -> {
                        "$count samaritan messaged ${listener.getBeaconHolderName()}"
                    }
                    count > 1 -> {
                        "$count samaritans messaged ${listener.getBeaconHolderName()}"
                    }
                    else -> {
                        "0 samaritans messaged ${listener.getBeaconHolderName()}"
                    }
                }

    }

    private fun displayDonorCountMessage() {
        val donateIcon = containerView.findViewById<IconTextView>(R.id.donationIcon)
        donateIcon.visibility = View.VISIBLE

        // Same text view as the progress bar's percent label; this path runs only when the bar is
        // hidden.
        val donorsText = containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText)
        // Counts donation entries rather than distinct donors, so one samaritan who donated twice
        // reads as 2, unlike the encouragement count. Zero donations take the plural branch and
        // read "0 samaritans"; only a null relations reaches the last branch.
        if (need.relations != null && need.relations.donations.size == 1)
        {
            donorsText.text = "${need.relations.donations.size} samaritan donated to ${listener.getBeaconHolderName()}"
        }
        else if (need.relations != null && need.relations.donations.size != 1)
        {
            donorsText.text = "${need.relations.donations.size} samaritans donated to ${listener.getBeaconHolderName()}"
        }
        else
        {
            donorsText.text = "0 samaritans donated to ${listener.getBeaconHolderName()}"
        }
    }

    private fun displayNeedCostBubble(costGoal: Float)
    {
        // Example: a goal of 25.5 formats to "25.50", giving "$25.50"; the span applies the
        // extra-bold font to the whole string, dollar sign included.
        val s = SpannableString("$" + format(costGoal))
        val typeFace = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")
        s.setSpan(CustomTypefaceSpan(typeFace), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        containerView.findViewById<LinearLayout>(R.id.needCostView).visibility = View.VISIBLE
        containerView.findViewById<TextViewWithTypeface>(R.id.needCostText).text = s
    }

    private fun displayDonationsProgressBar(costGoal: Float)
    {
        containerView.findViewById<ConstraintLayout>(R.id.progressBarBorder).visibility = View.VISIBLE
        containerView.findViewById<View>(R.id.needProgressBarFill).visibility = View.VISIBLE

        // With no donations, the bar is empty and reads "0% funded".
        if (need.relations != null && need.relations.donations.size > 0) {
            // Each donation's given and matched amounts are truncated with toInt before summing,
            // so 10.9 counts as 10.
            var amountGiven = 0
            for (donation in need.relations.donations) {
                amountGiven += donation.amounts.given.toInt()
            }
            var amountMatched = 0
            for (donation in need.relations.donations) {
                amountMatched += donation.amounts.matched.toInt()
            }

            // Example: goal 200 with 50 given and 50 matched gives 0.5, placing the guideline at
            // half the bar and showing "50% funded".
            val progressPercentage = (amountGiven + amountMatched) / costGoal
            // Overfunding is clamped: 250 of 200 gives 1.25, which would push the guideline past
            // the bar's end, so it is pinned at 1 and labelled "100% funded".
            if (progressPercentage > 1) {
                containerView.findViewById<Guideline>(R.id.progressBarGuideline).setGuidelinePercent(1f)
                containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText).text = "100% funded"
            } else {
                containerView.findViewById<Guideline>(R.id.progressBarGuideline).setGuidelinePercent(progressPercentage)
                // The label truncates rather than rounds, so one third funded reads "33% funded".
                containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText).text = "${(progressPercentage * 100).toInt()}% funded"
            }
        } else {
            containerView.findViewById<Guideline>(R.id.progressBarGuideline).setGuidelinePercent(0f)
            containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText).text = "0% funded"
        }
    }

    // Works on the number's toString: an integer part alone is returned as is, a fraction of "0"
    // is dropped (25.0 gives "25"), a single fraction digit gets a trailing zero (25.5 gives
    // "25.50"), and longer fractions are cut, not rounded, to two digits (12.345 gives "12.34").
    fun format(number: Number): String
    {
        val originalNumberStringArray = number.toString().split(".")
        var correctedNumberString= originalNumberStringArray[0]
        val fractionPart = originalNumberStringArray.getOrNull(1)

        if (originalNumberStringArray.size == 2 && fractionPart != "0")
        {
            // single decimal digit, pad with a trailing zero
            correctedNumberString = if (originalNumberStringArray[1].length == 1)
            {
                "${number}0"
            // keep 2 decimal places
            } else {
                "${originalNumberStringArray[0]}.${originalNumberStringArray[1].substring(0, 2)}"
            }

        }

        return correctedNumberString
    }

    // A completed need loses its cancel click and a cancelled need loses its mark-met click. Other
    // statuses show both buttons in their unmarked style and keep both clicks.
    private fun displayAchievedButton(isAchieved: Boolean, status: String) {
        if (status == "completed")
        {
            containerView.findViewById<LinearLayout>(R.id.achievedButton).background = if (isAchieved) ContextCompat.getDrawable(itemView.context, R.drawable.purple_round_border) else ContextCompat.getDrawable(itemView.context, R.drawable.light_purple_round_border)
            val color = if (isAchieved) ContextCompat.getColor(itemView.context, R.color.purple0) else ContextCompat.getColor(itemView.context, R.color.light_purple0)
            containerView.findViewById<TextViewWithTypeface>(R.id.checkIcon).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.markMetText).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.markMetText).text = if (isAchieved) "Marked Met" else "Mark Met"
            // A completed need cannot be cancelled from this row until bindData reinstalls the
            // listener on the next bind.
            containerView.findViewById<LinearLayout>(R.id.cancelButton).setOnClickListener(null)
        }
        else if (status == "cancelled")
        {
            containerView.findViewById<LinearLayout>(R.id.cancelButton).background = if (isAchieved) ContextCompat.getDrawable(itemView.context, R.drawable.purple_round_border) else ContextCompat.getDrawable(itemView.context, R.drawable.light_purple_round_border)
            val color = if (isAchieved) ContextCompat.getColor(itemView.context, R.color.purple0) else ContextCompat.getColor(itemView.context, R.color.light_purple0)
            containerView.findViewById<TextViewWithTypeface>(R.id.cancelIcon).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.cancelText).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.cancelText).text = if (isAchieved) "Canceled" else "Cancel"
            // Likewise a cancelled need cannot be marked met, while its own cancel click stays
            // live.
            containerView.findViewById<LinearLayout>(R.id.achievedButton).setOnClickListener(null)
        }
        else
        {
            // No listener is cleared in this branch, so both clicks installed by bindData stay
            // active.
            val color = ContextCompat.getColor(itemView.context, R.color.light_purple0)
            containerView.findViewById<LinearLayout>(R.id.achievedButton).background = ContextCompat.getDrawable(itemView.context, R.drawable.light_purple_round_border)
            containerView.findViewById<TextViewWithTypeface>(R.id.checkIcon).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.markMetText).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.markMetText).text = "Mark Met"
            containerView.findViewById<LinearLayout>(R.id.cancelButton).background = ContextCompat.getDrawable(itemView.context, R.drawable.light_purple_round_border)
            containerView.findViewById<TextViewWithTypeface>(R.id.cancelIcon).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.cancelText).setTextColor(color)
            containerView.findViewById<TextViewWithTypeface>(R.id.cancelText).text = "Cancel"
        }
    }


    // Notifies the listener only for a need not yet completed. adapterPosition is read at click
    // time, so it reflects the row's current place in the adapter rather than its place at bind.
    private fun completeButtonClicked()
    {
        if (!need.isCompleted())
        {
            listener.onAchievableSetupFinished(need, adapterPosition)
            return
        }
    }

    // No status check here: for a completed need displayAchievedButton has already removed this
    // click, while a cancelled need still reaches the listener.
    private fun cancelButtonClick() = listener.onAchievableSetupCanceled(need, adapterPosition)

}
