package org.valvolor.app.Activities.ProfileActivity.Partner

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestion
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolderListener
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class GoalsCompletionPopUpController(val itemView: View,
                                val listener: AchievableViewHolderListener,
                                val goalFund: Int,
                                val stakesFromSamaritans: Int,
                                val totalToAddToBeacon: Int,
                                val goalDescription: String,
                                val goalActionDescription: String,
                                val goalSuggestions: ArrayList<LCVFormSuggestion>,
                                ) {

    val beaconHolderFirstName: String = listener.getBeaconHolderName()
    
    fun showGoalsCompletionPopup() {
        //1 - create view that will act as pop up window
        val layoutInflater = itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.item_goals_completion_popup, null)

        val goalsCompletionPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        goalsCompletionPopup.showAtLocation(itemView, Gravity.BOTTOM, 0, 0)

        //2 - set custom text for popup with variables
        setText(view)

        //3 - set listener on close button
        val closePopupButton = view.findViewById<ImageView>(R.id.exitGoalsCompletionButton)
        closePopupButton.setOnClickListener(View.OnClickListener { goalsCompletionPopup.dismiss() })
    }

    fun setText(popupView: View) {
        //first textview
        val actionStepTitle = popupView.findViewById<TextViewWithTypeface>(R.id.actionStepTitle)
        actionStepTitle.text = goalActionDescription

        //second textview
        val typeface = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")

        if (goalSuggestions.map { it.suggestion.toLowerCase() }.contains(goalDescription.toLowerCase())) {
            val secondText = "For the goal to improve their $goalDescription"
            val spannableString = SpannableString(secondText)
            val startStyleIndex = 30 //"For the goal to improve their " is 30 characters long, so only the goal gets the custom font
            spannableString.setSpan(CustomTypefaceSpan(typeface), startStyleIndex, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            val goalLabel = popupView.findViewById<TextViewWithTypeface>(R.id.goalLabel)
            goalLabel.setText(spannableString)

        } else {
            val secondText = "For the goal to $goalDescription"
            val spannableString = SpannableString(secondText)
            val startStyleIndex = 16 //"For the goal to " is 16 characters long, so only the goal gets the custom font
            spannableString.setSpan(CustomTypefaceSpan(typeface), startStyleIndex, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            val goalLabel = popupView.findViewById<TextViewWithTypeface>(R.id.goalLabel)
            goalLabel.setText(spannableString)
        } 

        //amount added to beacon if applicable
        if (totalToAddToBeacon > 0) {
            val moneyAddedToBeaconText = popupView.findViewById<TextViewWithTypeface>(R.id.moneyAddedToBeaconText)
            val amountAddedToBeaconString = "$$totalToAddToBeacon was added to ${beaconHolderFirstName}'s beacon for completing this step!"
            val spannableString = SpannableString(amountAddedToBeaconString)
            moneyAddedToBeaconText.text = spannableString
        } else {
            val moneyAddedToBeaconText = popupView.findViewById<TextViewWithTypeface>(R.id.moneyAddedToBeaconText)
            val amountAddedToBeaconString = "${beaconHolderFirstName} just completed their goal to $goalActionDescription. We hope this beacon continues to help as you walk with them towards their goals!"
            val spannableString = SpannableString(amountAddedToBeaconString)
            moneyAddedToBeaconText.text = spannableString
        }

        //additional stakes banner
        if (goalFund > 0) {
            val stakeAddedLabel = popupView.findViewById<TextViewWithTypeface>(R.id.stakeAddedLabel)
            stakeAddedLabel.visibility = View.VISIBLE
            val goalFundRowContainer = popupView.findViewById<LinearLayout>(R.id.goalFundRowContainer)
            goalFundRowContainer.visibility = View.VISIBLE
            val horizontalLine2 = popupView.findViewById<View>(R.id.horizontalLine2)
            horizontalLine2.visibility = View.VISIBLE

            val goalFundDollarAmount = popupView.findViewById<TextViewWithTypeface>(R.id.goalFundDollarAmount)
            goalFundDollarAmount.text = "$$goalFund"
        }

        //stakes from samaritans
        if (stakesFromSamaritans > 0) {
            val stakeAddedLabel = popupView.findViewById<TextViewWithTypeface>(R.id.stakeAddedLabel)
            stakeAddedLabel.visibility = View.VISIBLE
            val stakesFromSamaritansRowContainer = popupView.findViewById<LinearLayout>(R.id.stakesFromSamaritansRowContainer)
            stakesFromSamaritansRowContainer.visibility = View.VISIBLE
            val horizontalLine3 = popupView.findViewById<View>(R.id.horizontalLine3)
            horizontalLine3.visibility = View.VISIBLE

            val stakesFromSamaritansDollarAmount = popupView.findViewById<TextViewWithTypeface>(R.id.stakesFromSamaritansDollarAmount)
            stakesFromSamaritansDollarAmount.text = "$$stakesFromSamaritans"
        }
    }
}
