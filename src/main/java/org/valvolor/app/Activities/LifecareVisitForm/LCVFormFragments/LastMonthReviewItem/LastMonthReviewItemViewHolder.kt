package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.LastMonthReviewItem

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.LCVFormPreviousMonthItem
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * RecyclerView reuses holders, so bindData sets both states of the checked flag, the matched
 * display and the bias on every bind.
 */
class LastMonthReviewItemViewHolder(itemView: View, override var containerView: View, private var listener: GoalActionItemAchievedListener) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    /**
     * Read from itemView on each access and used for colour and typeface lookups.
     */
    val context : Context
        get() = itemView.context

    /**
     * Replaced on each bind. The click handler reads it at click time, so after a rebind a click
     * reports the new item.
     */
    var reviewItem : LCVFormPreviousMonthItem? = null

    fun bindData(item : LCVFormPreviousMonthItem) {

        reviewItem = item

        setFonts()
        // 0: goal action, 1: other review item
        containerView!!.findViewById<TextView>(R.id.goalActionMatch).text = when(reviewItem!!.type){
            0 -> getFormattedGoalAction(reviewItem!!)
            1 -> getFormattedItemText(reviewItem!!)
            else -> {
                // Any other type hides the headline and gets empty text.
                containerView!!.findViewById<TextView>(R.id.goalActionMatch).visibility = View.GONE

                ""
            }
        }

        // Both branches are needed because a recycled holder would otherwise keep the previous
        // item's checked state.
        if(item.isCompleted) {
            containerView!!.findViewById<RadioButton>(R.id.achievedRbtn).isChecked = true
        }else {
            containerView!!.findViewById<RadioButton>(R.id.achievedRbtn).isChecked = false
        }

        // The click listener is replaced on every bind. adapterPosition is read at click time, so
        // it follows moves made after binding, and it is NO_POSITION (-1) while the row is being
        // removed.
        containerView!!.findViewById<RadioButton>(R.id.achievedRbtn).setOnClickListener {
            listener.onGoalActionItemAchievedClicked(reviewItem!!, adapterPosition)
        }

        val matchedDisplay = containerView!!.findViewById<LinearLayout>(R.id.matchedDisplay)

        // Matchable items set the headline's vertical bias to 0 (top of its range) and show the
        // matched display. Other items center it at 0.5 and hide the display. Cloning first keeps
        // all other constraints of the container as laid out.
        if(reviewItem!!.canBeMatched()){
            val set = ConstraintSet()
            set.clone(itemView.findViewById<ConstraintLayout>(R.id.vhLastMonthReviewItemContainer))
            set.setVerticalBias(org.valvolor.merchant.R.id.goalActionMatch, 0f)
            set.applyTo(itemView.findViewById<ConstraintLayout>(R.id.vhLastMonthReviewItemContainer))
            matchedDisplay.visibility = View.VISIBLE
        } else {
            val set = ConstraintSet()
            set.clone(itemView.findViewById<ConstraintLayout>(R.id.vhLastMonthReviewItemContainer))
            set.setVerticalBias(org.valvolor.merchant.R.id.goalActionMatch, 0.5f)
            set.applyTo(itemView.findViewById<ConstraintLayout>(R.id.vhLastMonthReviewItemContainer))
            matchedDisplay.visibility = View.GONE
        }
    }

    private fun setFonts(){
        Fonts.apply(itemView.context, containerView!!.findViewById<TextView>(R.id.matchAddedLabel), "manrope-medium.otf")
    }

    private fun getFormattedGoalAction(item : LCVFormPreviousMonthItem): SpannableString {

        // The cast requires a GoalAction. bindData routes only type 0 items here.
        val goalAction = item as GoalAction

        val fullText = "In order to ${goalAction.goalDescriptionLowerCase} I want to " +
                "${goalAction.descriptionLowerCase}"
        val spannableString = SpannableString(fullText)

        val startIndex = fullText.indexOf(" ${goalAction.descriptionLowerCase}")
        val endIndex = fullText.length
        val goalColor = ContextCompat.getColor(context, R.color.dark_blue)
        val linkColor = ContextCompat.getColor(context, R.color.purple0)
        val semiBoldType = Fonts.createTypeFace(context, "manrope-semibold.otf")
        val totalType = Fonts.createTypeFace(context, "manrope-extrabold.otf")

        spannableString.setSpan(ForegroundColorSpan(goalColor), 0, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(CustomTypefaceSpan(semiBoldType), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(CustomTypefaceSpan(totalType), fullText.indexOf(goalAction.descriptionLowerCase),
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(linkColor), fullText.indexOf(
                goalAction.descriptionLowerCase), endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return spannableString
    }

    /**
     * Gives the whole description the same semi-bold dark-blue look as the goal part of a type 0
     * sentence.
     */
    private fun getFormattedItemText(item : LCVFormPreviousMonthItem): SpannableString {

        val fullText = item.lcvFormDescriptionText
        val spannableString = SpannableString(fullText)

        val totalLength = fullText.length
        val totalColor = ContextCompat.getColor(context, R.color.dark_blue)
        val type = Fonts.createTypeFace(context, "manrope-semibold.otf")

        spannableString.setSpan(CustomTypefaceSpan(type), 0, totalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(totalColor), 0, totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Implemented by the list's owner, which receives the clicked item and its position and
     * applies any change to completion.
     */
    interface GoalActionItemAchievedListener{
        fun onGoalActionItemAchievedClicked(goalAction : LCVFormPreviousMonthItem, position : Int)
    }

}
