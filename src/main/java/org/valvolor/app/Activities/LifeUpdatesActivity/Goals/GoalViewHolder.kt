/*
 * Binds one GoalAction into a goal row, filling the description, stakes and creation/status views
 * found by id under containerView. bindData stores the cast item in goalAction before calling the
 * display methods, which all read that field, most of them with !!, so they only work after
 * bindData. Styled text is built from SpannableStrings with typeface, colour and size spans.
 * Timestamps are turned into "today", "yesterday" or "on <Month d, yyyy>" by getDateFormatted and
 * its two day-comparison helpers.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.Goals

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolder
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class GoalViewHolder(itemView: View, override val containerView: View)
    : AchievableViewHolder(itemView), LayoutContainer {

    private var goalAction: GoalAction? = null

    override fun bindData(achievable: Achievable) {

        // The cast throws ClassCastException for any other Achievable. The field must be set
        // before the display calls below, because they read it rather than taking a parameter.
        this.goalAction = achievable as GoalAction;


        /* Goal Description */
        displayGoalDescription()

        /* Stakes */
        displayStakes()

        displayDateCreatedAndStatus()
    }

    fun displayGoalDescription() {
        // The trailing newline puts the "Action step: " label on its own line after the goal text.
        val firstParagraph = "Goal: " + goalAction!!.goal?.description + "\n"
        val secondParagraph = goalAction!!.description

        val firstSpan = SpannableString(firstParagraph)
        val secondSpan = SpannableString("Action step: ")
        val thirdSpan = SpannableString(secondParagraph)

        val boldTypeface = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf");
        val normalTypeface = Fonts.createTypeFace(itemView.context, "manrope-medium.otf");

        // The goal line gets the medium typeface and navy colour. The "Action step: " label gets
        // no spans, so it keeps the TextView's own styling. The action text gets the extrabold
        // typeface and navy colour.
        firstSpan.setSpan(
                CustomTypefaceSpan(normalTypeface),
                0,
                firstParagraph.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        firstSpan.setSpan(
                ForegroundColorSpan(itemView.context.resources.getColor(R.color.navy_blue)),
                0,
                firstParagraph.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        thirdSpan.setSpan(
                ForegroundColorSpan(itemView.context.resources.getColor(R.color.navy_blue)),
                0,
                secondParagraph.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        thirdSpan.setSpan(
                CustomTypefaceSpan(boldTypeface),
                0,
                secondParagraph.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // TextUtils.concat keeps each part's spans in the combined text.
        containerView.findViewById<TextViewWithTypeface>(R.id.goalDescription).text = TextUtils.concat(firstSpan, secondSpan, thirdSpan)
    }

    fun displayStakes() {
        if (goalAction!!.isMatchable) {
            containerView.findViewById<LinearLayout>(R.id.stakesContainer).visibility = View.VISIBLE
            setTextForStakes()
        } else {
            containerView.findViewById<LinearLayout>(R.id.stakesContainer).visibility = View.GONE
        }
    }

    fun setTextForStakes() {
        // The total counts one stake plus one per pending payment. For example, 2 pending payments
        // give stakes = 3, and a matchAmount of 25 passes 75 to getDisplayCurrency.
        val completedCount = 1
        val pendingCount = goalAction!!.pendingPayments.size
        val stakes = pendingCount + completedCount

        val firstSpan = SpannableString(Payment.getDisplayCurrency(goalAction!!.matchAmount * stakes) + " Stakes Added")

        val boldTypeface = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf");
        firstSpan.setSpan(
                CustomTypefaceSpan(boldTypeface),
                0,
                firstSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // AbsoluteSizeSpan is built with dip = false, so it takes pixels; 12sp is converted to
        // pixels with the current display metrics.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, itemView.resources.displayMetrics).toInt()

        firstSpan.setSpan (
                AbsoluteSizeSpan(size, false),
                0,
                firstSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The suffix " Stakes Added" is 13 characters, so length - 13 ends the span at the amount,
        // which is coloured purple. The navy span starts at length - 12 and covers only "Stakes
        // Added", so the space between them gets neither colour span.
        firstSpan.setSpan(
                ForegroundColorSpan(itemView.context.resources.getColor(R.color.purple8)),
                0,
                firstSpan.length - 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        firstSpan.setSpan(
                ForegroundColorSpan(itemView.context.resources.getColor(R.color.navy_blue)),
                firstSpan.length - 12,
                firstSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        containerView.findViewById<TextViewWithTypeface>(R.id.stakesAddedText).text = firstSpan
    }

    fun displayDateCreatedAndStatus() {
        // For example, a createdAt on the current calendar day shows "Created today".
        val createdAt = goalAction?.createdAt?.let { getDateFormatted(it) }
        containerView.findViewById<TextViewWithTypeface>(R.id.dateCreatedText).text = "Created $createdAt"

        // Completion wins over status. Statuses other than pending or cancelled are logged,
        // and the status views are cleared.
        if (goalAction?.isCompleted!!) {
            displayAsComplete()
        } else if (goalAction!!.status == "pending") {
            displayAsPending()
        } else if (goalAction!!.status == "cancelled") {
            displayAsCanceled()
        } else {
            containerView.findViewById<IconTextView>(R.id.statusIcon).text = ""
            containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = ""
            Log.d("STATUS", "other status - " + goalAction!!.status)
        }
    }

    fun displayAsCanceled() {
        containerView.findViewById<IconTextView>(R.id.statusIcon).text = "times-circle"

        // The finishedAt timestamp goes through the same formatting, giving text such as
        // "cancelled yesterday".
        val completedDate = goalAction?.finishedAt?.let { getDateFormatted(it) }
        containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = "cancelled $completedDate"
    }

    fun displayAsPending() {
        containerView.findViewById<IconTextView>(R.id.statusIcon).text = "ellipsis-h"
        containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = "pending"
    }

    fun displayAsComplete() {
        containerView.findViewById<IconTextView>(R.id.statusIcon).text = "check-circle"

        val completedDate = goalAction?.finishedAt?.let { getDateFormatted(it) }
        containerView.findViewById<TextViewWithTypeface>(R.id.statusText).text = "completed $completedDate"
    }

    /**
     * The input has no zone or fraction part and is read in the device's default time zone. parse
     * throws ParseException when the start of the string doesn't match the pattern.
     */
    fun getDateFormatted(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outputFormat = SimpleDateFormat("MMMM d, yyyy")

        val inputDate = inputFormat.parse(date)
        val todayDate = Date()

        val formattedDate =
        when {
            // The same-day check runs before the yesterday check. Dates in the future, or two or
            // more days back, fall through to the "on <date>" form.
            isSameDay(todayDate, inputDate) -> "today"
            isOneDayBefore(todayDate, inputDate) -> "yesterday"
            else -> "on " + outputFormat.format(inputDate)
        }

        return formattedDate
    }

    /**
     * Only year, month and day of month are compared, in the default time zone, so the time of day
     * is ignored.
     */
    private fun isSameDay(date1: Date, date2: Date): Boolean {
        return date1.year == date2.year && date1.month == date2.month && date1.date == date2.date
    }

    /**
     * Moves date2 forward one calendar day and tests whether that equals date1's day. Calendar.add
     * carries over month and year ends, so the last day of one month followed by the first of the
     * next counts as one day before.
     */
    private fun isOneDayBefore(date1: Date, date2: Date): Boolean {
        val yesterday: Calendar = Calendar.getInstance()
        yesterday.time = date2
        yesterday.add(Calendar.DATE, 1)

        return isSameDay(date1, yesterday.time)
    }
}
