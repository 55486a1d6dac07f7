/*
 * Renders one goal-match row: a styled sentence built from the goal and action descriptions, plus
 * a checkbox and a stake label that show whether the goal is matched. bindData fills the views
 * from a GoalAction, then wires the checkbox so that a toggle updates the label and sends the
 * row's adapter position to the shared listener. A tap on the label only flips the checkbox, so
 * both paths end in that one callback.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalMatchList

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class GoalMatchListViewHolder(itemView: View, override var containerView: View, protected var listener: GoalMatchViewHolderListener) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    interface GoalMatchViewHolderListener {
        fun onGoalItemMatched(position: Int)
        fun onGoalItemUnMatched(position: Int)
    }

    fun bindData(goalAction: GoalAction ) {
        containerView.findViewById<TextView>(R.id.goalMatchDescription).text = getFormattedGoalAction(goalAction)
        // The old listener is cleared before the checkbox is set on this bind.
        val matchable = goalAction.isMatchable
        // Without this, setting isChecked on a recycled row would fire the previous bind's
        // listener and report a match or unmatch the user never made.
        containerView.findViewById<CheckBox>(R.id.achievedRbtn).setOnCheckedChangeListener(null)
        containerView.findViewById<CheckBox>(R.id.achievedRbtn).isChecked = matchable
        // Only this initial call passes matchAmount; the listener below calls checkLabel without
        // an amount, so after a user toggle the label reads "Add a stake" in either direction.
        checkLabel(matchable, goalAction.matchAmount)

        containerView.findViewById<CheckBox>(R.id.achievedRbtn).setOnCheckedChangeListener { _, state ->
            if(state) {
                checkLabel(state)
                listener.onGoalItemMatched(adapterPosition)
            } else {
                checkLabel(state)
                listener.onGoalItemUnMatched(adapterPosition)
            }
        }

        // Tapping the stake label toggles the checkbox
        containerView.findViewById<TextViewWithTypeface>(R.id.stakeAmountLabel).setOnClickListener {
            val selectedState = containerView.findViewById<CheckBox>(R.id.achievedRbtn).isChecked
            // Setting isChecked fires the change listener above, so a label tap sends the same
            // callback as a tap on the checkbox.
            containerView.findViewById<CheckBox>(R.id.achievedRbtn).isChecked = !selectedState
        }
    }

    /**
     * The label's selected state picks its color from the lcv_match_stake_label_color state list,
     * and its text depends only on amount. For example, 5f gives the display-currency string for 5
     * followed by " stake added", while 0f or any negative amount gives "Add a stake".
     */
    private fun checkLabel(selectedState: Boolean, amount: Float = 0f){
        containerView.findViewById<TextViewWithTypeface>(R.id.stakeAmountLabel).isSelected = selectedState

        containerView.findViewById<TextViewWithTypeface>(R.id.stakeAmountLabel).text = if(amount > 0f){ Payment.getDisplayCurrency(amount) + " stake added" } else { "Add a stake"}

        val colorStateList: ColorStateList? = ContextCompat.getColorStateList( containerView.context, R.color.lcv_match_stake_label_color)
        containerView.findViewById<TextViewWithTypeface>(R.id.stakeAmountLabel).setTextColor(colorStateList)

    }

    /**
     * Styles the statement around the first occurrence of the action description. If the action
     * starts at index 20 and is 6 characters long, characters 0 to 19 get the goal color and
     * semibold font, 20 to 25 get the action color and extrabold font, and text from index 26 on
     * keeps the TextView's defaults.
     */
    private fun getFormattedGoalAction(goalAction: GoalAction) : SpannableString {
        val goalDescription = goalAction.goalDescriptionLowerCase
        val actionDescription = goalAction.descriptionLowerCase
        val goalStatement = context.getString(R.string.lcv_statement_goal_match_selected, goalDescription, actionDescription)
        val statement = SpannableString(goalStatement)
        val goalColor = ContextCompat.getColor(context, R.color.dark_blue)
        val goalActionColor = ContextCompat.getColor(context, R.color.purple0)

        val regularTypeface = Fonts.createTypeFace(context, "manrope-semibold.otf")
        val boldTypeface: Typeface = Fonts.createTypeFace(context, "manrope-extrabold.otf")

        // Text before the action description: goal color, semibold
        val nameSpan = ForegroundColorSpan(goalColor)
        statement.setSpan(nameSpan, 0, goalStatement.indexOf(actionDescription), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        statement.setSpan(CustomTypefaceSpan(regularTypeface), 0, goalStatement.indexOf(actionDescription), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Action description: extrabold, action color
        statement.setSpan(CustomTypefaceSpan(boldTypeface), goalStatement.indexOf(actionDescription), goalStatement.indexOf(actionDescription) + actionDescription.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val goalDescriptionSpan = ForegroundColorSpan(goalActionColor)
        statement.setSpan(goalDescriptionSpan, goalStatement.indexOf(actionDescription), goalStatement.indexOf(actionDescription) + actionDescription.length, android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return statement
    }

    private val context: Context
        private get() = itemView.getContext()

}
