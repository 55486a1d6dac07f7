package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.LCVFormPreviousMonthItem
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * The view holder for a Previous Goal Action
 */
class PreviousGoalActionListViewHolder(
    itemView: View,
    override var containerView: View,
    protected var listener: PreviousGoalActionItemListener
) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    //region Data
    var goalAction: GoalAction? = null
    //endregion

    interface PreviousGoalActionItemListener {
        fun onGoalActionRemoveClicked(position: Int)
    }

    /**
     * Uses the data passed in to modify the displayed widgets in the View Holder
     */
    fun bindData(goalAction: GoalAction) {
        // Kept on the holder; the completion check below reads it back through this field.
        this.goalAction = goalAction

        //region Set the goal action description, which sits next to a X button to remove it
        var previousGoalActionDescriptionTextView
                : TextView = containerView.findViewById(R.id.previousGoalActionDescription)
        previousGoalActionDescriptionTextView.setText(getFormattedGoalAction(goalAction))
        //endregion


        //If the previous goal action was not marked as completed on the previous months LCV form submission...
        if(!this.goalAction!!.isCompleted){
            //Display in the font color "incomplete" in a nice font awesome custom X button
            containerView.findViewById<TextView>(R.id.markStateTextView)!!.text =
                itemView.context.getString(R.string.previous_goal_action_mark_state, "incomplete")

            // Both branches set the label, icon and color, so a recycled holder never keeps the
            // previous item's state.
            val markStateIconView: IconTextView = containerView.findViewById(R.id.markStateIconView)!!
            markStateIconView.text = "times"
            markStateIconView.setTextColor(ContextCompat.getColor(itemView.context, R.color.light_red))
        } else{
            //Otherwise display in the font color "completed" in a nice font awesome custom checkmark symbol
            containerView.findViewById<TextView>(R.id.markStateTextView)!!.text =
                itemView.context.getString(R.string.previous_goal_action_mark_state, "complete")

            val markStateIconView: IconTextView = containerView.findViewById(R.id.markStateIconView)!!
            markStateIconView.text = "check"
            markStateIconView.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
        }

        //region Listen for clicks on the X button which allows the form user to remove a goal action
        val removeGoalBtnImageView: ImageView = containerView.findViewById(R.id.removeGoalBtn)!!
        // Set on every bind, replacing the listener from the item this holder showed before.
        removeGoalBtnImageView.setOnClickListener {
            // Read at click time rather than bind time, so it reflects later moves. It can be
            // RecyclerView.NO_POSITION while the item is being removed.
            listener.onGoalActionRemoveClicked(adapterPosition)
        }
        //endregion
    }


    /**
     * Styles the description text in bold, with the goal and the action description colored
     */
    private fun getFormattedGoalAction(goalAction:LCVFormPreviousMonthItem): SpannableString {
        // bindData only passes GoalAction, so this cast holds for calls made from there.
        val formattedItemString = (goalAction as GoalAction).lcvFormDescriptionText

        // Searching runs on a lowercase copy, while spans go on the original-case text at the same
        // indices.
        val lowercaseFormattedItemString = formattedItemString.toLowerCase()

        val spannableFormattedItemString = SpannableString(formattedItemString)

        // The lowercased text must contain goalDescriptionLowerCase. Otherwise indexOf gives -1
        // and replaceRange below throws.
        val goalIndexStart = lowercaseFormattedItemString.indexOf(goalAction.goalDescriptionLowerCase)
        val goalIndexEnd = goalIndexStart + goalAction.goalDescriptionLowerCase.length
        val goalColor = ContextCompat.getColor(itemView.context, R.color.purple0)
        // The goal is masked with the same number of asterisks, so indices stay aligned and the
        // description search cannot match inside the goal. For "walk daily: walk" with goal "walk
        // daily" and description "walk", the masked text is "**********: walk", and the
        // description is found at 12, not 0.
        val goalNameRedacted = lowercaseFormattedItemString
            .replaceRange(goalIndexStart, goalIndexEnd, "*".repeat(goalAction.goalDescriptionLowerCase.length))
            .toString()

        val descriptionIndexStart = goalNameRedacted.indexOf(goalAction.descriptionLowerCase)
        val descriptionIndexEnd = descriptionIndexStart + goalAction.descriptionLowerCase.length
        val descriptionColor = ContextCompat.getColor(itemView.context, R.color.purple0)
        val boldColor = ContextCompat.getColor(itemView.context, R.color.dark_blue)

        val descriptionNameRedacted = goalNameRedacted
            .replaceRange(descriptionIndexStart, descriptionIndexEnd, "*".repeat(goalAction.descriptionLowerCase.length))
            .toString()

        val boldFont = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")

        spannableFormattedItemString.setSpan(
            CustomTypefaceSpan(boldFont),
            0, formattedItemString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableFormattedItemString.setSpan(
            ForegroundColorSpan(boldColor),
            0, formattedItemString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // Set after the whole-text dark blue span; overlapping color spans apply in the order they
        // were set, so purple shows here.
        spannableFormattedItemString.setSpan(
            ForegroundColorSpan(goalColor),
            goalIndexStart, goalIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannableFormattedItemString.setSpan(
            ForegroundColorSpan(descriptionColor),
            descriptionIndexStart, descriptionIndexEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        return spannableFormattedItemString
    }


}
