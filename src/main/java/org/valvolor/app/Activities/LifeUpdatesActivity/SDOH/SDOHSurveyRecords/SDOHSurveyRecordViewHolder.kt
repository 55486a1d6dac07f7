/*
 * Renders one touchpoint row: a "Recorded …" label built from the record date, and a nested list
 * of its answers shown alongside the previous record's answers. bindData drives the steps in
 * order: it formats the date, sorts the answers and attaches a fresh SDOHAnswersAdapter, then
 * creates the ColorGradientSelector. The holder acts as that adapter's listener and answers
 * label-colour requests through the selector. Because colorSelector is lateinit, getLabelColor
 * only works after bindData has run at least once.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHSurveyRecords

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHAnswers.SDOHAnswersAdapter
import org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHAnswers.SDOHAnswersViewHolder
import org.valvolor.app.R
import org.valvolor.app.Utils.UIUtils.ColorGradientSelector
import org.valvolor.utils.Fonts

class SDOHSurveyRecordViewHolder(override val containerView: View):
    RecyclerView.ViewHolder(containerView), LayoutContainer, SDOHAnswersViewHolder.SDOHAnswersViewHolderListener {
    /**
     * Placeholder with empty lists; every bindData call replaces it.
     */
    var sdohAnswersAdapter = SDOHAnswersAdapter(arrayListOf(), arrayListOf(), this)
    private lateinit var colorSelector: ColorGradientSelector

    fun bindData(touchpoint: Touchpoint, previousTouchpoint: Touchpoint) {
        val recordedDate = touchpoint.date.toString()
        displayRecordedDate(recordedDate)
        // The cast keeps the same list object, so the sort below reorders the touchpoint's own
        // answers. It throws ClassCastException if answers is not an ArrayList.
        val questionsList: ArrayList<TouchpointAnswer> = touchpoint.answers as ArrayList<TouchpointAnswer>
        val previousQuestionsList: ArrayList<TouchpointAnswer> = previousTouchpoint.answers as ArrayList<TouchpointAnswer>
        setUpSDOHAnswersListLayout(questionsList, previousQuestionsList)
        setupColorSelector()
    }

    private fun setupColorSelector() {
        colorSelector = ColorGradientSelector(itemView.context, 916)
    }

    private fun setUpSDOHAnswersListLayout(questionsList: ArrayList<TouchpointAnswer>,
                                           previousQuestionsList: ArrayList<TouchpointAnswer>) {
        // sortBy puts answers whose question or id is null first.
        if (questionsList.size > 1) {
            //Sort by question id to always display the same order
            questionsList.sortBy { it.question?.id }
        }

        // A new answers adapter is built on every bind rather than updating the old one.
        sdohAnswersAdapter = SDOHAnswersAdapter(questionsList, previousQuestionsList,this)
        containerView.findViewById<RecyclerView>(R.id.sdohAnswersRecyclerView).adapter = sdohAnswersAdapter
        containerView.findViewById<RecyclerView>(R.id.sdohAnswersRecyclerView).layoutManager =
            LinearLayoutManager(itemView.context)
    }

    /**
     * Joins a medium-weight label and an extra-bold date into one styled text. An example result
     * is "Recorded yesterday", or "Recorded on " followed by a date in "MMMM d, yyyy" form.
     */
    fun displayRecordedDate(date: String){
        val humanDate = getDateFormatted(date)
        val spannableDate = SpannableString(humanDate)
        val type: Typeface =
            Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")
        spannableDate.setSpan(CustomTypefaceSpan(type), 0, humanDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Matches the exact literals returned by getDateFormatted, so both must change together.
        val labelText = if (humanDate == "today" || humanDate == "yesterday"){
            "Recorded "
        } else{
            "Recorded on "
        }
        val spannableLabel = SpannableString(labelText)
        val labelType: Typeface =
            Fonts.createTypeFace(itemView.context, "manrope-medium.otf")
        spannableLabel.setSpan(CustomTypefaceSpan(labelType), 0, labelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        containerView.findViewById<TextViewWithTypeface>(R.id.recordedDate).text = TextUtils.concat(spannableLabel, spannableDate)

    }

    /**
     * The input must match "EEE MMM d HH:mm:ss Z yyyy" with English names, or parse throws
     * ParseException. The output format uses the device's default locale.
     */
    fun getDateFormatted(date: String): String {
        val sdf = SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH)
        val newSdf = SimpleDateFormat("MMMM d, yyyy")
        val dateObject: Date = sdf.parse(date)
        val currentDate = Date()
        return if (isSameDay(currentDate, dateObject)) {
            "today"
        } else {
            if (isOneDayBefore(currentDate, dateObject)) {
                "yesterday"
            } else {
                newSdf.format(dateObject)
            }
        }
    }

    /**
     * Compares only the year, month and day-of-month fields in the default time zone, so the time
     * of day is ignored.
     */
    private fun isSameDay(date1: Date, date2: Date) : Boolean {
        return date1.year == date2.year &&
                date1.month == date2.month &&
                date1.date == date2.date
    }

    /**
     * Moves the record date forward one calendar day and checks whether it lands on today.
     * Calendar rolls over months and years, so the last day of a month becomes day 1 of the next.
     */
    private fun isOneDayBefore(currentDate: Date, dateObject: Date): Boolean {
        val cal = Calendar.getInstance()
        cal.time = dateObject
        cal.add(Calendar.DAY_OF_MONTH, 1)
        val nextDay = cal.time
        return isSameDay(currentDate, nextDay)
    }

    /**
     * Throws UninitializedPropertyAccessException if the answers adapter asks for a colour before
     * bindData has created colorSelector.
     */
    override fun getLabelColor(optionIndex: Int, totalOptions: Int): Int {
        return colorSelector.getLabelColor(optionIndex, totalOptions)
    }

}
