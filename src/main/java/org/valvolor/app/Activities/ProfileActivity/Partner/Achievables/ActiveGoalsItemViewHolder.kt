/*
 * Renders one goal action row: the goal and action-step labels, a stakes summary or stake buttons,
 * and the cancel, achieved, add-stake and survey controls. bindData casts the item to GoalAction
 * and computes the amounts for the completion popup. It then styles the stakes area, the labels
 * and the controls, in that order, and attaches click listeners. The click handlers read the
 * fields that the last bindData stored, so they act on whatever action was bound most recently.
 * Each bind first resets styles, text and enabled flags, then applies the cancelled or completed
 * look, so nothing from an earlier bind carries over.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestion
import org.valvolor.app.Activities.ProfileActivity.Partner.GoalsCompletionPopUpController
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHSurveyListener
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Holds per-row state in its fields and sends every user action to listener with the current
 * adapterPosition. completeSDOHSurveyListener may be null, and then the survey button does
 * nothing.
 */
class ActiveGoalsItemViewHolder(itemView: View, override val containerView: View?, val listener: AchievableViewHolderListener, private val completeSDOHSurveyListener: SDOHSurveyListener? = null) :
    AchievableViewHolder(itemView), LayoutContainer {

    /**
     * Set on each bindData; every handler below assumes it is non-null, so none may run before the
     * first bind.
     */
    private var goalAction: GoalAction? = null
    /**
     * Whole part of matchAmount, passed to the completion popup.
     */
    private var goalFund: Int = 0
    /**
     * Truncated sum of the pending payment amounts.
     */
    private var stakesFromSamaritans: Int = 0
    /**
     * goalFund plus stakesFromSamaritans, recomputed on each bind.
     */
    private var totalToAddToBeacon: Int = 0
    var suggestions: ArrayList<LCVFormSuggestion> = ArrayList<LCVFormSuggestion>()
    /**
     * Read once when the holder is built, before any bind changes the label, so each bind can undo
     * the "Canceled" text a cancelled action sets. It is null if containerView or the view is
     * missing.
     */
    private val defaultCancelText: CharSequence? = containerView?.findViewById<TextViewWithTypeface>(R.id.cancelBtn)?.text

    override fun bindData(achievable: Achievable) {
        // Throws ClassCastException for any Achievable that is not a GoalAction.
        goalAction = achievable as GoalAction
        // Replaced on every bind, so the popup only ever gets suggestions for the action bound
        // now.
        suggestions = LCVFormSuggestion.fromStringList(listener.getAchievableSuggestions(goalAction!!))

        Log.d("BIND DATA", "binding data")
        // Must run before any click, because completeButtonClicked passes these stored amounts
        // straight to the popup.
        getDataForGoalsCompletionPopUp()
        val matchable = goalAction!!.isMatchable
        val isCompleted = goalAction!!.isCompleted
        setUpStakesContainer(matchable, isCompleted)
        setUpGoalAndGoalActionLabels(goalAction!!)
        // Runs after setUpStakesContainer, so its visibility and enabled changes win for the
        // buttons both methods touch.
        setUpAchievableControlButtons(goalAction!!.isLifecarable, goalAction!!.isPending, achievable.controlsEnabled)

        // setOnClickListener replaces any earlier listener, so binding again never stacks
        // handlers; the icon and the text of each control share one handler.
        containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn).setOnClickListener { cancelButtonClick() }
        containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).setOnClickListener { cancelButtonClick() }
        containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn).setOnClickListener { completeButtonClicked() }
        containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).setOnClickListener { completeButtonClicked() }
        containerView!!.findViewById<IconTextView>(R.id.addStakeIcon).setOnClickListener { matchButtonClicked() }
        containerView!!.findViewById<TextViewWithTypeface>(R.id.addStakeBtn).setOnClickListener { matchButtonClicked() }
        // The safe call makes this a no-op when no survey listener was given.
        containerView!!.findViewById<LinearLayout>(R.id.completeSDOHButton).setOnClickListener { completeSDOHSurveyListener?.goToSDOHSurvey() }
    }

    /**
     * Three cases. Lifecarable and pending: cancel, achieved and add-stake are hidden and only the
     * complete-survey button shows. Lifecarable and not pending: the survey-completed box shows,
     * cancel and achieved are hidden, and add-stake follows controlsEnabled. Otherwise all three
     * controls follow controlsEnabled. For example, true/false/true gives add-stake VISIBLE and
     * achieved GONE.
     */
    private fun setUpAchievableControlButtons(isLifecarable: Boolean, isPending: Boolean, controlsEnabled: Boolean) {
        var controlVisibility = View.VISIBLE
        var completeButtonVisibility = View.VISIBLE
        // controlsEnabled false hides the controls in every case.
        if ((isLifecarable && isPending) || !controlsEnabled) controlVisibility = View.GONE
        if (!(isLifecarable && isPending)) completeButtonVisibility = View.GONE

        containerView!!.findViewById<ConstraintLayout>(R.id.sdohCompletedContainer).visibility =
            if (isLifecarable && !isPending) View.VISIBLE else View.GONE

        containerView!!.findViewById<LinearLayout>(R.id.completeSDOHButton).visibility =
            completeButtonVisibility

        containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).visibility =
            if (isLifecarable && !isPending) View.GONE else controlVisibility

        containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn).visibility =
            if (isLifecarable && !isPending) View.GONE else controlVisibility

        containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).visibility =
            if (isLifecarable && !isPending) View.GONE else controlVisibility

        containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn).visibility =
            if (isLifecarable && !isPending) View.GONE else controlVisibility

        containerView!!.findViewById<TextViewWithTypeface>(R.id.addStakeBtn).visibility =
            controlVisibility

        containerView!!.findViewById<IconTextView>(R.id.addStakeIcon).visibility =
            controlVisibility

        // Resets colours on each bind: achieved-style controls are strong purple only when
        // isCompleted, while cancel and add-stake always start light purple.
        displayOvalButton(containerView!!.findViewById<IconTextView>(R.id.sdohCompleteIconBtn), goalAction!!.isCompleted)
        displayOvalButton(containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn), goalAction!!.isCompleted)
        displayOvalButton(containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn), false)
        displayOvalButton(containerView!!.findViewById<IconTextView>(R.id.addStakeIcon), false)

        displaySquareButton(containerView!!.findViewById<TextViewWithTypeface>(R.id.sdohCompleteBtn), goalAction!!.isCompleted)
        displaySquareButton(containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn), goalAction!!.isCompleted)
        displaySquareButton(containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn), false)
        displaySquareButton(containerView!!.findViewById<TextViewWithTypeface>(R.id.addStakeBtn), false)

        // Restores the default label and re-enables the controls, which an earlier bind of a
        // cancelled or completed action may have changed.
        containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).text = defaultCancelText
        containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn).isEnabled = true
        containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).isEnabled = true
        containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn).isEnabled = true
        containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).isEnabled = true

        // Exact, case-sensitive match; any other status leaves the default look set above.
        if (goalAction!!.status.equals("cancelled")) {
            containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn).setTextColor(
                ContextCompat.getColor(itemView.context, R.color.purple0)
            )
            containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn).background = ContextCompat.getDrawable(itemView.context, R.drawable.purple_rings_white_background)
            containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.purple0))

            containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).background =
                ContextCompat.getDrawable(itemView.context, R.drawable.purple_round_border)

            containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).text =
                "Canceled"

            // Also hides add-stake, overriding the visibility set earlier in this method.
            disableAllButtonsAfterCompletedOrCancelled()
        }

        // Gives the achieved controls the strong purple look whatever isCompleted said above, then
        // locks the row the same way as a cancel.
        if (goalAction!!.status.equals("completed")) {
            containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.purple0))

            containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).background =
                ContextCompat.getDrawable(itemView.context, R.drawable.purple_round_border)

            containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn).background =
                ContextCompat.getDrawable(itemView.context, R.drawable.purple_rings_white_background)

            containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.purple0))

            disableAllButtonsAfterCompletedOrCancelled()
        }
    }

    /**
     * Must run after the visibility assignments above, or those would show add-stake again.
     */
    private fun disableAllButtonsAfterCompletedOrCancelled() {
        containerView!!.findViewById<IconTextView>(R.id.cancelIconBtn).isEnabled = false
        containerView!!.findViewById<TextViewWithTypeface>(R.id.cancelBtn).isEnabled = false

        containerView!!.findViewById<IconTextView>(R.id.achievedIconBtn).isEnabled = false
        containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).isEnabled = false

        containerView!!.findViewById<TextViewWithTypeface>(R.id.addStakeBtn).visibility = View.GONE
        containerView!!.findViewById<IconTextView>(R.id.addStakeIcon).visibility = View.GONE
    }


    /**
     * The whole goal line gets the medium typeface in navy. The "Action step: " prefix has no
     * spans, and only the description after it is extrabold navy. A null goal yields the text
     * "Goal: null", since Kotlin string concatenation prints null as "null".
     */
    private fun setUpGoalAndGoalActionLabels(goalAction: GoalAction) {
        val goalString = "Goal: " + goalAction.goal?.description
        val actionStepString = goalAction.description
        val goalSs = SpannableString(goalString)
        val actionStepSs = SpannableString("Action step: ")
        val actionStepDescription = SpannableString(actionStepString)
        var boldTypeFace = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")
        val mediumTypeFace = Fonts.createTypeFace(itemView.context, "manrope-medium.otf")
        goalSs.setSpan(CustomTypefaceSpan(mediumTypeFace), 0, goalString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        goalSs.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.navy_blue)), 0, goalString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        actionStepDescription.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.navy_blue)), 0, actionStepString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        actionStepDescription.setSpan(CustomTypefaceSpan(boldTypeFace), 0, actionStepString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        containerView!!.findViewById<TextViewWithTypeface>(R.id.partnerGoal).text = goalSs

        // TextUtils.concat keeps the spans of both parts in the joined text.
        containerView!!.findViewById<TextViewWithTypeface>(R.id.partnerActionStep).text = TextUtils.concat(actionStepSs, actionStepDescription)
    }

    /**
     * Shows either the matched-stakes summary (rewardable) or the stake buttons, then sets the
     * achieved button text from isCompleted.
     */
    private fun setUpStakesContainer(rewardable: Boolean, isCompleted: Boolean) {
        if (rewardable) {
            containerView!!.findViewById<ConstraintLayout>(R.id.stakesButtonsContainer).visibility =
                View.GONE
            containerView!!.findViewById<LinearLayout>(R.id.matchGoalView).visibility = View.VISIBLE
            // Counts one stake per pending payment plus one: a matchAmount of 5 with 2 pending
            // payments shows the currency text for 15.
            val pendingCount = goalAction!!.pendingPayments.size + 1
            val matched = Payment.getDisplayCurrency(goalAction!!.matchAmount * pendingCount) + " Stakes Added"
            val matchedSs = SpannableString(matched)
            val boldTypeFace = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")
            matchedSs.setSpan(CustomTypefaceSpan(boldTypeFace), 0, matchedSs.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 12sp is converted to pixels here, so the span is told its size is not in dip.
            matchedSs.setSpan(
                AbsoluteSizeSpan(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        12f,
                        itemView.resources.displayMetrics
                    ).toInt(), false
                ), 0, matchedSs.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The offsets depend on the fixed suffix: " Stakes Added" is 13 characters, so this
            // purple span covers only the amount. With a 3-character amount (length 16), purple
            // covers 0 to 3 and navy covers 4 to 16, leaving the space uncoloured. Changing the
            // suffix text means changing both offsets.
            matchedSs.setSpan(
                ForegroundColorSpan(
                    itemView.context.resources.getColor(
                        R.color.purple8
                    )
                ), 0, matchedSs.length - 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            matchedSs.setSpan(
                ForegroundColorSpan(
                    itemView.context.resources.getColor(
                        R.color.navy_blue
                    )
                ), matchedSs.length - 12, matchedSs.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            containerView!!.findViewById<TextViewWithTypeface>(R.id.matchGoalTv).text = matchedSs
        } else {
            containerView!!.findViewById<ConstraintLayout>(R.id.stakesButtonsContainer).visibility =
                View.VISIBLE
            containerView!!.findViewById<LinearLayout>(R.id.matchGoalView).visibility = View.GONE
        }

        // Together with the branch above, the stake buttons show only when the action is neither
        // rewardable nor completed.
        if (isCompleted) {
            containerView!!.findViewById<ConstraintLayout>(R.id.stakesButtonsContainer).visibility =
                View.GONE
            containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).text =
                itemView.context.getString(R.string.achieved_goal_text)
        } else {
            containerView!!.findViewById<ConstraintLayout>(R.id.stakesButtonsContainer).visibility =
                if (rewardable) View.GONE else View.VISIBLE
            containerView!!.findViewById<TextViewWithTypeface>(R.id.achievedBtn).text =
                itemView.context.getString(R.string.active_goal_text)
        }
    }


    /**
     * Strong purple ring and text when achieved, light purple otherwise; used for the icon
     * controls.
     */
    private fun displayOvalButton(view: TextView, achieved: Boolean) {
        val drawable: Drawable? = if (achieved) {
            ContextCompat.getDrawable(itemView.context, R.drawable.purple_rings_white_background)
        } else {
            ContextCompat.getDrawable(itemView.context, R.drawable.light_purple_rings_white_background)
        }

        view.background = drawable
        val textColor = if (achieved) {
            ContextCompat.getColor(itemView.context, R.color.purple0)
        } else {
            ContextCompat.getColor(itemView.context, R.color.light_purple0)
        }

        view.setTextColor(textColor)
    }

    /**
     * The same colour choice as displayOvalButton, using the border drawables for the text
     * controls.
     */
    private fun displaySquareButton(view: TextView, achieved: Boolean) {
        val drawable: Drawable? = if (achieved) {
            ContextCompat.getDrawable(itemView.context, R.drawable.purple_round_border)
        } else {
            ContextCompat.getDrawable(itemView.context, R.drawable.light_purple_round_border)
        }

        view.background = drawable
        val textColor = if (achieved) {
            ContextCompat.getColor(itemView.context, R.color.purple0)
        } else {
            ContextCompat.getColor(itemView.context, R.color.light_purple0)
        }

        view.setTextColor(textColor)
    }

    /**
     * The popup gets the amounts and suggestions stored at the last bind. A null goalAction would
     * make both description arguments the text "null".
     */
    private fun completeButtonClicked() {
        GoalsCompletionPopUpController(itemView, listener, goalFund, stakesFromSamaritans, totalToAddToBeacon, goalAction?.goalDescriptionLowerCase.toString(), goalAction?.descriptionLowerCase.toString(), suggestions).showGoalsCompletionPopup()

        // The popup opens in either case, but the listener hears of completion only when the
        // action is not already completed.
        if (!goalAction!!.isCompleted) {
            listener.onAchievableSetupFinished(goalAction!!, adapterPosition)
        }
    }

    /**
     * Fills goalFund, stakesFromSamaritans and totalToAddToBeacon for completeButtonClicked. With
     * a matchAmount of 10 and pending payments summing to 8, the total is 18.
     */
    private fun getDataForGoalsCompletionPopUp() {
        // toInt drops any fractional part of matchAmount.
        goalFund = goalAction!!.matchAmount.toInt()
        if (goalAction!!.pendingPayments != null) {
            var stakes = 0f
            for (pp in goalAction!!.pendingPayments) {
                // Each amount is converted to Float and summed; only the sum is truncated toward
                // zero. Three payments of 2.75 give 8.25, stored as 8.
                stakes += pp.amount.toFloat()
            }
            // Truncation happens only once, after the loop.
            stakesFromSamaritans = stakes.toInt()
        }
        // Computed on every bind, even when there are no pending payments.
        totalToAddToBeacon = goalFund + stakesFromSamaritans
    }

    /**
     * Leaves the cancel handling to the listener; this row changes only on the next bind.
     */
    private fun cancelButtonClick() {
        listener.onAchievableSetupCanceled(goalAction!!, adapterPosition)
    }

    /**
     * Both add-stake views end up here and forward the action to the listener's item-click
     * callback.
     */
    private fun matchButtonClicked() {
        listener.onAchievableItemClick(goalAction!!, adapterPosition)
    }
}
