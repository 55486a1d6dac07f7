/*
 * Fills one recycled list row from a Need. bindData stores the Need in `need`, shows the
 * description, then takes one of two layouts: a cost bubble and funding progress bar when the
 * amount is positive, or donor and message-sender counts otherwise. It always ends with the
 * created date and status. Every display method reads `need` with !!, so each must run only after
 * bindData has set it. Dates are parsed from a "yyyy-MM-dd'T'HH:mm:ss" string and shown as
 * "today", "yesterday" or "on" plus a long date. The listener supplies the holder name used in the
 * count messages.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.Needs

import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments.UpdateFragment
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolder
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class NeedViewHolder(itemView: View, override val containerView: View, var listener: UpdateFragment.UpdateFragmentListener) :
        AchievableViewHolder(itemView), LayoutContainer {

    /**
     * Null until the first bindData; replaced on each rebind of this recycled holder.
     */
    private var need : Need? = null

    @Throws(ParseException::class)
    override fun bindData(achievable: Achievable) {
        // The `as` cast throws ClassCastException if the adapter passes an Achievable that is not
        // a Need.
        need = achievable as Need

        displayNeedDescription()
        // A null or non-positive amount takes the else branch, which hides the cost and progress
        // views. A recycled row may still show them from an earlier bind.
        if (need!!.amount != null && need!!.amount!! > 0) {
            //has financial need description
            displayNeedCostBubble(need!!.amount!!)
            displayDonationsProgressBar(need!!.amount!!)
        }else {
            // has description but not financial need
            containerView.findViewById<LinearLayout>(R.id.needCostView).visibility = View.GONE
            containerView.findViewById<ConstraintLayout>(R.id.progressBarBorder).visibility = View.GONE
            containerView.findViewById<View>(R.id.needProgressBarFill).visibility = View.GONE
            // The donor message is written into needProgressPercentText, the same TextView that
            // holds "% funded" in the financial branch.
            displayDonorCountMessage()
            displayEncouragementSenderCountMessage()
        }
        displayDateCreatedAndStatus()
    }

    fun displayNeedDescription() {
        containerView.findViewById<TextViewWithTypeface>(R.id.needDescription).text = need!!.description.toString()
    }

    private fun displayNeedCostBubble(amount: Float) {
        // Example: 25.5f gives "$25.50" and 25.0f gives "$25".
        val costText = "$" + format(amount)
        val spannedString = SpannableString(costText)
        val myTypeface = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")
        spannedString.setSpan(CustomTypefaceSpan(myTypeface), 0, spannedString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val needCostView = containerView.findViewById<LinearLayout>(R.id.needCostView)!!
        needCostView.visibility = View.VISIBLE

        val costTextView = containerView.findViewById<TextViewWithTypeface>(R.id.needCostText)!!
        costTextView.text = spannedString
    }

    // Keeps at most two decimals, padding a single decimal with a zero and dropping ".0"
    fun format(n: Number): String {
        // The number is cut, not rounded: 12.345 becomes "12.34", while 7.5 is padded to "7.50".
        val text = n.toString()
        val parts = text.split(".")
        return if (parts.size == 2 && parts[1] != "0") {
            if (parts[1].length == 1) {
                text + "0"
            } else {
                parts[0] + "." + parts[1].substring(0, 2)
            }
        } else {
            parts[0]
        }
    }

    private fun displayDonationsProgressBar(amount: Float){
        val needProgressBarBorder = containerView.findViewById<ConstraintLayout>(R.id.progressBarBorder)
        needProgressBarBorder.visibility = View.VISIBLE

        val needProgressBarFill = containerView.findViewById<View>(R.id.needProgressBarFill)
        needProgressBarFill.visibility = View.VISIBLE

        if (need!!.relations != null && need!!.relations.donations.size > 0){
            // Each donation's given and matched amounts are converted with toInt before summing,
            // so both totals are whole numbers.
            val amountGiven = need!!.relations.donations.map { it.amounts.given.toInt() }.sum()
            val amountMatched = need!!.relations.donations.map { it.amounts.matched.toInt() }.sum()

            val totalPaid = amountGiven + amountMatched
            // Int divided by Float gives a Float fraction. Example: amount 200, given 50 and
            // matched 50 give 100 / 200 = 0.5, so the guideline sits at 0.5 and the text reads
            // "50% funded".
            val progressPct = totalPaid / amount
            // Overfunding is clamped so the guideline percent never goes past 1 and the text stays
            // at "100% funded".
            if (progressPct > 1){
                containerView.findViewById<Guideline>(R.id.progressBarGuideline).setGuidelinePercent(1f)
                containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText).text = "100% funded"
            }else {
                containerView.findViewById<Guideline>(R.id.progressBarGuideline).setGuidelinePercent(progressPct)
                containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText).text = "${(progressPct * 100).toInt()}% funded"
            }
        } else {
            containerView.findViewById<Guideline>(R.id.progressBarGuideline).setGuidelinePercent(0f)
            containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText).text = "0% funded"
        }
    }

    private fun displayDonorCountMessage() {
        val donationIcon = containerView.findViewById<IconTextView>(R.id.donationIcon)
        donationIcon.visibility = View.VISIBLE

        val donorCountMessage = containerView.findViewById<TextViewWithTypeface>(R.id.needProgressPercentText)
        donorCountMessage.visibility = View.VISIBLE

        // The count is the number of donation records, not distinct donors. Exactly one gets the
        // singular wording, and null relations falls to the "0 samaritans" branch.
        when {
            need!!.relations != null && need!!.relations.donations.size == 1 -> {
                    donorCountMessage.text =
                        "${need!!.relations!!.donations.size} samaritan donated to ${listener.getBeaconHolderName()}"
                }
            need!!.relations != null && need!!.relations.donations.size != 1 -> {
                    donorCountMessage.text =
                        "${need!!.relations!!.donations.size} samaritans donated to ${listener.getBeaconHolderName()}"
                }
            else -> donorCountMessage.text =
                "0 samaritans donated to ${listener.getBeaconHolderName()}"
        }

    }

    private fun displayEncouragementSenderCountMessage() {
        val messageCountContainer = containerView.findViewById<LinearLayout>(R.id.messageCountContainer)
        messageCountContainer.visibility = View.VISIBLE

        val senderCount = getMessageSenderCount()

        // senderCount counts distinct senders, so several messages from one person read as 1.
        val message = when {
            senderCount == 1 ->
                "$senderCount samaritan messaged ${listener.getBeaconHolderName()}"
            senderCount > 1 ->
                "$senderCount samaritans messaged ${listener.getBeaconHolderName()}"
            else ->
                "0 samaritans messaged ${listener.getBeaconHolderName()}"
        }

        containerView.findViewById<TextViewWithTypeface>(R.id.encouragementSendersCountText).text = message

    }

    /**
     * Only the map's keys matter; the stored values are always 0. Example: sender ids 4, 4, 7 give
     * 2, and a null senderId counts as one key of its own.
     */
    fun getMessageSenderCount() : Int {
        return if (need!!.relations != null && need!!.relations.encouragements.isNotEmpty()) {
            val senders = mutableMapOf<Int?, Int?>()
            for (messageObj in need!!.relations.encouragements) {
                if (!senders.containsKey(messageObj.senderId)) {
                    senders[messageObj.senderId] = 0
                }
            }
            senders.size
        } else {
            0
        }
    }

    @Throws(ParseException::class)
    fun displayDateCreatedAndStatus() {
        // getDateFormatted can throw ParseException, which propagates out through bindData.
        val dateCreated = need?.createdAt?.let { getDateFormatted(it) }
        containerView.findViewById<TextViewWithTypeface>(R.id.dateCreatedText).text = "Created $dateCreated"
        // isCompleted is checked first, so a completed need shows as complete whatever its status
        // string is. Any other status only writes a log line and leaves the status views as they
        // were.
        when {
            need?.isCompleted!! -> displayAsComplete()
            need!!.status == "pending" -> displayAsPending()
            need!!.status == "cancelled" -> displayAsCanceled()
            else -> Log.d("STATUS", "other status - ${need!!.status}")
        }

    }

    @Throws(ParseException::class)
    fun displayAsCanceled() {
        containerView.findViewById<IconTextView>(R.id.statusIcon).text = "times-circle"
        val dateFinished = need?.finishedAt?.let { getDateFormatted(it) }
        containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = "cancelled $dateFinished"

    }

    fun displayAsPending() {
        containerView.findViewById<IconTextView>(R.id.statusIcon).text = "ellipsis-h"
        containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = "pending"

    }

    @Throws(ParseException::class)
    fun displayAsComplete() {
        containerView.findViewById<IconTextView>(R.id.statusIcon).text = "check-circle"
        val dateFinished = need?.finishedAt?.let { getDateFormatted(it) }
        containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = "completed $dateFinished"
    }

    @Throws(ParseException::class)
    fun getDateFormatted(date: String): String {
        // Both formats use the default locale and time zone. parse(String) reads from the start of
        // the string and ignores text after the seconds field, such as a zone suffix.
        val sourceFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val desiredFormat = SimpleDateFormat("MMMM d, yyyy")
        val finishedDate = sourceFormat.parse(date)
        val today = Date()
        return when {
            // The comparison is against the current device date; anything older than yesterday
            // gets "on" plus the full month name, day and year.
            isSameDay(today, finishedDate) -> {
                "today"
            }
            isOneDayBefore(today, finishedDate) -> {
                "yesterday"
            }
            else -> {
                "on " + desiredFormat.format(finishedDate)
            }
        }
    }

    /**
     * Compares year, month and day of month through the deprecated Date getters in the default
     * time zone, so time of day is ignored.
     */
    private fun isSameDay(date1: Date, date2: Date): Boolean {
        return date1.year == date2.year &&
                date1.month == date2.month &&
                date1.date == date2.date
    }

    /**
     * Adds one calendar day to date2 and checks whether it lands on date1's day. Calendar handles
     * month and year rollover, so the last day of a month followed by the first of the next counts
     * as "yesterday".
     */
    private fun isOneDayBefore(date1: Date, date2: Date): Boolean {
        val cal = Calendar.getInstance()
        cal.time = date2
        cal.add(Calendar.DATE, 1)
        val dateAfter = cal.time
        return isSameDay(date1, dateAfter)
    }

}
