/*
 * Binds one GoalAction to a row. It builds a sentence from the goal and action descriptions,
 * setting both descriptions in an extra-bold typeface and the text around them in a medium one. It
 * also shows or hides a match indicator. When the action is matchable, the indicator shows the
 * match amount and the container gets 15dp of bottom padding only. Otherwise the indicator is gone
 * and the container gets 15dp top and bottom.
 */
package org.valvolor.app.Activities.LifecareVisitSummary.GoalList

import android.text.Spannable
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class GoalListViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
    LayoutContainer
{
    fun bindData(goalAction: GoalAction)
    {
        val beaconRenewalGoalAction = containerView.findViewById<TextView>(R.id.beaconRenewalGoalAction)
        beaconRenewalGoalAction.setText(getSpannableGoalActionText(goalAction))
        val matchPlaceHolder = containerView.findViewById<ConstraintLayout>(R.id.matchIndicator)
        if(goalAction.isMatchable()){

            // 15dp converted to whole pixels for the screen density, e.g. 15 × 2.0 = 30px.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(15).toFloat(),containerView.context.resources.displayMetrics).toInt()

            val container = containerView.findViewById<LinearLayout>(R.id.beaconRenewalGoalActionContainer)
            // Both branches set padding and visibility, so a reused holder never keeps the
            // previous item's layout.
            container.setPadding(0,0,0,(margin))

            val matchAmount = containerView.findViewById<TextViewWithTypeface>(R.id.matchAmount)
            matchAmount.text = "$${goalAction.getMatchValue()} match added"
            matchPlaceHolder!!.visibility = View.VISIBLE
        }
        else{
            matchPlaceHolder!!.visibility = View.GONE
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(15).toFloat(),containerView.context.resources.displayMetrics).toInt()

            val container = containerView.findViewById<LinearLayout>(R.id.beaconRenewalGoalActionContainer)
            container.setPadding(0,(margin),0,(margin))
        }
    }

    private fun getSpannableGoalActionText(goalAction: GoalAction) : SpannableString
    {
        val goalDescription = goalAction.getGoalDescriptionLowerCase()
        val actionDescription = goalAction.getDescriptionLowerCase()

        val statement = itemView.context.getString(R.string.lcv_statement_goal_and_action_selected, goalDescription, actionDescription)
        val spannableString = SpannableString(statement)

        val boldFounts = Fonts.createTypeFace(containerView.context, "manrope-extrabold.otf")
        val lighterFounts =
            Fonts.createTypeFace(containerView.context, "manrope-medium.otf")


        // The goal text is found inside the formatted statement to bound the first bold span, e.g.
        // a goal of length 5 found at 10 gives bold from 10 to 15.
        val boldStart = statement.indexOf(goalDescription)
        val boldEnd =  boldStart + goalDescription.length

        spannableString.setSpan(CustomTypefaceSpan(boldFounts), boldStart , boldEnd , Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // The action text is searched for from the start of the statement, not from after the
        // goal.
        val secondBoldStart = statement.indexOf(actionDescription)
        val secondBoldEnd = secondBoldStart + actionDescription.length

        spannableString.setSpan(CustomTypefaceSpan(boldFounts), secondBoldStart , secondBoldEnd , Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // Medium spans fill the gaps around the two bold spans: from the start to the goal,
        // between goal and action, and after the action.
        spannableString.setSpan(CustomTypefaceSpan(lighterFounts), 0, boldStart , Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        spannableString.setSpan(CustomTypefaceSpan(lighterFounts), boldEnd,secondBoldStart , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(CustomTypefaceSpan(lighterFounts), secondBoldEnd,statement.length -1 , Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        return spannableString
    }
}
