/*
 * Binds one goal row of a visit form's goal list and drives its in-place editing. bindData stores
 * the goal, picks one of four displays from isFullyDefined, isDefined and shouldChangeAction, then
 * wires click, editor-action, text and focus listeners on the row's views. Display helpers toggle
 * the goal-selection, custom-goal, action and cancel sections and restyle labels. Because several
 * helpers hide views that others show, callers re-show the cancel section last. The goal object is
 * never changed here: every edit goes to the host through GoalListViewHolderListener with this
 * holder's adapter position.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.lcv_goal_list_item.view.*

import org.valvolor.app.R
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestion
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionViewHolder
import org.valvolor.utils.Fonts
import org.valvolor.api.Models.BHGoal

/**
 * Implements the suggestion-selected callback itself, so the adapter built in setupGoalSuggestions
 * reports picks straight back to this row.
 */
class GoalListViewHolder(itemView: View,
                         override var containerView: View,
                         protected var listener: GoalListViewHolderListener) : RecyclerView.ViewHolder(itemView), LayoutContainer, LCVFormSuggestionViewHolder.LCVFormSuggestionSelectedListener {

    /**
     * Set by bindData; later callbacks read it through goal!!, so they throw if they fire before
     * the first bind.
     */
    var goal: BHGoal? = null
    /**
     * Mirrors the action section's visibility; written by showGoalActionSection and
     * goalActionLabelClickListener, not read inside this class.
     */
    var isSettingGoalActions = false

    /**
     * Placeholder texts shown on the goal and action labels until a value is chosen.
     */
    companion object {
        const val GOAL_TEMPLATE = "select a goal"
        const val GOAL_ACTION_TEMPLATE = "add action step"
    }

    /**
     * Runs on every bind, so it first resets the done button and action editor to drop state left
     * by a previously bound goal.
     */
    fun bindData(goal: BHGoal)
    {
        this.goal = goal

        containerView.doneGoalEditingBtn.visibility = View.GONE
        containerView.goalActionEditText.setText("")

        // Rebuilt from the host's strings on each bind, before setupGoalSuggestions marks the
        // matching entry selected.
        val suggestions = LCVFormSuggestion.fromStringList(listener.getGoalSuggestions())
        // A fully defined goal can only be deleted; a partial one is cancelled, which the cancel
        // handler below reports with addNewGoal = true.
        if(goal.isFullyDefined()){
            containerView.cancelGoalBtn.text = "Delete Goal"
        }else{
            containerView.cancelGoalBtn.text = "Cancel"
        }

        // The action-edit case must be tested before the plain fully defined case, which would
        // otherwise match it too.
        if(goal.isFullyDefined() && goal.shouldChangeAction){
            Log.d("LCVFORM","goal.isFullyDefined && goal.shouldChangeAction ")
            displayFullyDefinedGoalWithActionEdit(goal)
        }else if(goal.isFullyDefined()){
            Log.d("LCVFORM","goal.isFullyDefined")
            displayFullyDefinedGoal(goal)
        }else if(goal.isDefined()){
            Log.d("LCVFORM","goal.isDefined")
            displayDefinedGoal(goal)
        }else{
            Log.d("LCVFORM","displayUndefinedGoal")
            displayUndefinedGoal()
        }

        // Rows other than the first that are still incomplete show the divider and cancel section
        // so an added goal can be abandoned; on the first row the cancel section stays as the
        // chosen display left it.
        if(this.adapterPosition != 0 && !goal.isFullyDefined()){
            containerView.editableDivider.visibility = View.VISIBLE
            showCancelSection(true)
        }else{
            containerView.editableDivider.visibility = View.GONE
        }

        setupFonts()
        setupGoalSuggestions(suggestions, goal.description)

        containerView.doneGoalEditingBtn.setOnClickListener{
            // A blank editor keeps the goal's current action text, e.g. "   " yields
            // goal.actionDescription.
            val editedAction = containerView.goalActionEditText.text.toString().ifBlank { this.goal!!.actionDescription }
            // Restores the read-only sentence before the host is told about the new action.
            displayFullyDefinedGoal(goal)
            if(goal.isCustomGoal()) displaySelectedCustomGoal(this.goal!!.isCustomGoal(),this.goal!!.description)
            containerView.doneGoalEditingBtn.visibility = View.GONE
            listener.onGoalActionAdded(editedAction,this.adapterPosition)
        }


        // Lets the ClickableSpan set by displayDefinedGoal receive taps.
        containerView.goalPrefixLabel.movementMethod = LinkMovementMethod.getInstance()

        containerView.goalLabel.setOnClickListener{
            goalLabelClickListener(it as TextView,goal)
        }
        containerView.customGoalBtn.setOnClickListener{
            showCustomGoalInput(true)
        }
        // The key is consumed only when customGoalIMEAction accepts it.
        containerView.customGoalEditText.setOnEditorActionListener { v, actionId, _ ->
            customGoalIMEAction(containerView.customGoalEditText,actionId)
        }
        containerView.goalActionLabel.setOnClickListener{
            goalActionLabelClickListener(goal)
        }
        containerView.goalActionEditText.setOnEditorActionListener { v, actionId, _ ->
            goalActionEditTextIMEAction(containerView.goalActionEditText,actionId)

        }
        // Each watcher shows its clear button only while the field holds non-whitespace text.
        containerView.goalActionEditText.addTextChangedListener(GoalEditorTextWatcher(containerView.clearBtn))
        containerView.customGoalEditText.addTextChangedListener(GoalEditorTextWatcher(containerView.clearCustomGoalBtn))

        containerView.clearBtn.setOnClickListener{
            containerView.goalActionEditText.setText("")
        }
        containerView.clearCustomGoalBtn.setOnClickListener{
            containerView.customGoalEditText.setText("")
        }

        // Tapping the sentence reopens editing, but displayFullEdit acts only for fully defined
        // goals that are not in action-change mode.
        containerView.goalPrefixLabel.setOnClickListener{
            displayFullEdit(goal)
        }

        // addNewGoal is true only when an incomplete goal is cancelled, e.g. a half-filled second
        // row.
        containerView.cancelBtnContainer.setOnClickListener{

            showCancelSection(false)
            if (this.goal!!.isFullyDefined()) listener.onGoalDeleted(this.adapterPosition,false)
            else listener.onGoalDeleted(this.adapterPosition,true)

        }

        // Vertical navigators are hidden while either editor has focus and are shown again when it
        // loses focus.
        val scrollListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                listener.showVerticalNavigators(!hasFocus)
            }

        }

        containerView.customGoalEditText.onFocusChangeListener = scrollListener
        containerView.goalActionEditText.onFocusChangeListener = scrollListener

    }

    /**
     * Matching ignores case and runs of whitespace: "Walk  Daily" and "walk daily" both normalize
     * to "walk daily". Only the first match is marked; with no match nothing is selected, as for a
     * custom goal.
     */
    private fun setupGoalSuggestions(goalSuggestions: ArrayList<LCVFormSuggestion>, goalDescription: String)
    {
        val goalIndex = goalSuggestions.indexOfFirst { goalSuggestion ->
            val realGoal =  goalDescription.toLowerCase().replace(Regex("\\s+")," ")
            val goalSuggestionStr = goalSuggestion.suggestion.toLowerCase().replace(Regex("\\s+")," ")
            goalSuggestionStr == realGoal
        }
        if(goalIndex>=0) {
            goalSuggestions[goalIndex].selected = true
        }
        containerView.goalSuggestionsList.layoutManager = LinearLayoutManager(itemView.context)
        // Passes this holder as the listener, so picks land in onGoalSuggestionSelected.
        containerView.goalSuggestionsList.adapter =  LCVFormSuggestionAdapter(goalSuggestions,this)
    }

    /**
     * Three weights: extra-bold for the statement labels and cancel button, medium for the
     * editable labels, inputs and clear buttons, semi-bold for the custom-goal button label.
     */
    private fun setupFonts()
    {
        val typeFaceTextViews = arrayOf(
            containerView.goalPrefixLabel,
            containerView.goalSuffixLabel,
            containerView.goalActionSuffixLabel,
            containerView.suggestionLabel,
            containerView.cancelGoalBtn)
        val normalTextViews = arrayOf(containerView.goalLabel,containerView.goalActionLabel,containerView.customGoalEditText,containerView.clearBtn,
            containerView.clearCustomGoalBtn)

        val boldTextViews = arrayOf(containerView.customGoalBtnLabel)

        Fonts.apply(itemView.context!!,typeFaceTextViews,"manrope-extrabold.otf")
        Fonts.apply(itemView.context!!,normalTextViews,"manrope-medium.otf")
        Fonts.apply(itemView.context!!,boldTextViews,"manrope-semibold.otf")
    }


    /**
     * Expects at least one action, since actions[0] is read. Colors the first occurrence of each
     * lowercased text inside the formatted statement purple0: if the goal text starts at index 8
     * and has 10 characters, the span covers 8 to 18.
     */
    private fun displayFullyDefinedGoal(goal: BHGoal){
        val goalText = goal.description.toLowerCase()
        val actionText = goal.actions[0].description.toLowerCase()
        val statement = itemView.context.getString(R.string.lcv_statement_goal_and_action_selected,goalText,actionText)

        val spannable = SpannableString(statement)
        val greenSpannableStartIndex =  statement.indexOf(goalText)
        val greenSpannableEndIndex = greenSpannableStartIndex + goal.description.length
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,R.color.purple0)),greenSpannableStartIndex, greenSpannableEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val greenSpannableStartIndex2 =  statement.indexOf(actionText)
        val greenSpannableEndIndex2 = greenSpannableStartIndex2 + goal.actions[0].description.length
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,R.color.purple0)),greenSpannableStartIndex2, greenSpannableEndIndex2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val extraBold = Fonts.createTypeFace(context,"manrope-extrabold.otf")
        spannable.setSpan(CustomTypefaceSpan(extraBold),0,statement.length-1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // The whole sentence lives in goalPrefixLabel, so the separate goal and action labels and
        // their suffixes are hidden.
        containerView.goalLabel.visibility = View.GONE
        containerView.goalSuffixLabel.visibility = View.GONE

        containerView.goalActionLabel.visibility = View.GONE
        containerView.goalActionSuffixLabel.visibility = View.GONE

        containerView.goalPrefixLabel.text = spannable

        // Closing the action section also sets isSettingGoalActions to false.
        showGoalActionSection(false)
        showGoalSelection(false)
        containerView.cancelBtnContainer.visibility = View.GONE

    }

    /**
     * displayDefinedGoal leaves the action section closed for a fully defined goal, because
     * goalActionLabelClickListener opens it only for incomplete goals. It is therefore opened
     * here, with the current action prefilled for editing.
     */
    private fun displayFullyDefinedGoalWithActionEdit(goal: BHGoal){
        displayDefinedGoal(goal)
        changeTextViewToActive(containerView.goalActionLabel)
        containerView.goalActionLabel.text = GOAL_ACTION_TEMPLATE
        containerView.goalActionEditText.setText(goal.actionDescription)

        showGoalActionSection(true)
    }

    /**
     * Resets the row to the blank template: separate goal and action placeholder labels are
     * visible, the custom goal is unselected and every section is closed.
     */
    private fun displayUndefinedGoal(){
        val statement = itemView.context.getString(R.string.lcv_statement_goal_unselected)
        val spannable = SpannableString(statement)
        val extraBold = Fonts.createTypeFace(context,"manrope-extrabold.otf")
        spannable.setSpan(CustomTypefaceSpan(extraBold),0,statement.length-1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        containerView.goalLabel.visibility = View.VISIBLE
        containerView.goalSuffixLabel.visibility = View.VISIBLE

        containerView.goalActionLabel.visibility = View.VISIBLE
        containerView.goalActionSuffixLabel.visibility = View.VISIBLE
        containerView.goalPrefixLabel.text = spannable

        //Display goalSelection label
        containerView.goalLabel.text = GOAL_TEMPLATE
        changeTextViewToUnselected(containerView.goalLabel)
        displayUndefinedAction()
        displaySelectedCustomGoal(false)
        showGoalSelection(false)
        showGoalActionSection(false)
        showCustomGoalInput(false)
        showCancelSection(false)

    }

    /**
     * Opens goal re-selection for a completed goal. It starts from the blank layout, restores the
     * custom-goal button if the goal was custom, highlights the goal label and asks the host to
     * enable editing.
     */
    private fun displayFullEdit(goal: BHGoal){
        if(goal.isFullyDefined() && !goal.shouldChangeAction){

            Log.d("LCVFORM","displayFullEdit goal.isFullyDefined")
            displayUndefinedGoal()
            if(goal.isCustomGoal()) displaySelectedCustomGoal(goal.isCustomGoal(),goal.description.toLowerCase())

            changeTextViewToActive(containerView.goalLabel)
            showGoalSelection(true)

            displayUndefinedAction()
            showCancelSection(true)
            listener.enableEditing(true)
        }

    }

    /**
     * Shows a chosen goal that has no action yet. The statement is split into a dark_blue lead-in
     * up to the goal text and purple0 from the goal text to the end, and that tail is clickable.
     */
    private fun displayDefinedGoal(goal: BHGoal)
    {
        val goalText = goal.description.toLowerCase()
        // The custom-goal button shows the goal itself only when it is custom; otherwise it shows
        // the placeholder.
        val customGoalTex = if(goal.isCustomGoal()) goalText else "Write your own..."
        displaySelectedCustomGoal(goal.isCustomGoal(),customGoalTex)
        val statement = context.getString(R.string.lcv_statement_goal_selected,goalText)
        changeTextViewToSelected(containerView.goalLabel)

        val spannable = SpannableString(statement)
        val extraBold = Fonts.createTypeFace(itemView.context,"manrope-extrabold.otf")
        val blueColor = ContextCompat.getColor(context,R.color.dark_blue)
        val greenColor = ContextCompat.getColor(context,R.color.purple0)
        val greenSpannableStartIndex =  statement.indexOf(goalText)
        val greenSpannableEndIndex = statement.length

        spannable.setSpan(CustomTypefaceSpan(extraBold),0,statement.length-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(blueColor), 0, greenSpannableStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(greenColor),greenSpannableStartIndex, greenSpannableEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // A tap on the goal words is forwarded to goalLabel's click listener, which reopens the
        // suggestion list.
        spannable.setSpan(GoalClickableSpan(containerView.goalLabel,containerView.goalPrefixLabel){
            Log.d("LCVFORM","GoalClickableSpan")
            showGoalSelection(true)
        },greenSpannableStartIndex, greenSpannableEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        containerView.goalPrefixLabel.text = spannable
        // The goal is shown inside the statement, so the standalone goal label is hidden.
        containerView.goalLabel.visibility = View.GONE
        displayStatementMarginForDefinedGoal()

        // Running goalActionLabelClickListener opens the action editor right
        // after a goal is chosen. It opens only while the description is non-blank and the goal is
        // not yet fully defined.
        goalActionLabelClickListener(goal)
    }

    /**
     * Converts 2dp to pixels for the current density (6px at density 3.0) and sets it as
     * statementContainer2's top margin. The layout params are reassigned so the view picks up the
     * change.
     */
    fun displayStatementMarginForDefinedGoal() {
        val goalPrefixLabelSmallMargin =  TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.getResources().getDisplayMetrics()
        ).toInt()
        val params = containerView.statementContainer2.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = goalPrefixLabelSmallMargin
        containerView.statementContainer2.layoutParams = params
    }

    /**
     * Restores the action label's placeholder look: the unselected drawable tinted light_purple3,
     * 14sp text, 17dp horizontal and 12dp vertical padding.
     */
    private fun displayUndefinedAction(){
        containerView.goalActionLabel.background = ContextCompat.getDrawable(context,R.drawable.lcv_unselected_action)
        containerView.goalActionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        containerView.goalActionLabel.setTextColor(ContextCompat.getColor(itemView.context,R.color.light_purple3))
        containerView.goalActionLabel.text = GOAL_ACTION_TEMPLATE
        // This tint stays on the label until changeTextViewToActive clears it.
        val colorTint = ColorStateList.valueOf(ContextCompat.getColor(itemView.context,R.color.light_purple3))
        ViewCompat.setBackgroundTintList(containerView.goalActionLabel,colorTint)
        val textPad = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            17.0f,
            itemView.context.getResources().getDisplayMetrics()
        ).toInt()

        val textPadVertical =  TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12.0f,
            itemView.context.getResources().getDisplayMetrics()
        ).toInt()
        containerView.goalActionLabel.setPadding(textPad,textPadVertical,textPad,textPadVertical)
    }

    /**
     * Capitalizes only the first character, so "walk daily" becomes "Walk daily". Selecting also
     * copies that text into the custom-goal editor; deselecting empties it.
     */
    private fun displaySelectedCustomGoal(isSelected: Boolean,customGoal: String = "Write your own..."){
        val realCustomGoalText = customGoal.replaceFirstChar {
                char -> char.uppercaseChar()
        }
        containerView.customGoalBtnLabel.text = realCustomGoalText
        if (isSelected) {
            containerView.customGoalBtn.background = itemView.context.getDrawable(R.drawable.lcv_selected_round_square_btn)
            containerView.customGoalCheckMark.visibility = View.VISIBLE
            containerView.customGoalBtnLabel.setTextColor(ContextCompat.getColor(context,R.color.white))

            containerView.customGoalEditText.setText(realCustomGoalText)

        } else {
            containerView.customGoalBtn.background = itemView.context.getDrawable(R.drawable.lcv_unselected_round_square_btn)
            containerView.customGoalCheckMark.visibility = View.GONE
            containerView.customGoalBtnLabel.setTextColor(ContextCompat.getColor(context,R.color.light_purple4))
            containerView.customGoalEditText.setText("")
        }

    }

    /**
     * Showing swaps the custom button for the editor and hides the suggestions; the clear button
     * appears only if the editor already has text. Hiding restores the button and label and
     * empties the editor, but leaves the suggestion list's visibility to showGoalSelection.
     */
    private fun showCustomGoalInput(show: Boolean){
        if(show) {
            containerView.customGoalEditText.visibility = View.VISIBLE
            containerView.customGoalBtn.visibility = View.GONE
            containerView.goalSuggestionsList.visibility = View.GONE
            containerView.suggestionLabel.visibility = View.GONE
            if(containerView.customGoalEditText.text.isNotEmpty()){
                containerView.clearCustomGoalBtn.visibility = View.VISIBLE
            }else {
                containerView.clearCustomGoalBtn.visibility = View.GONE
            }

        }else{
            containerView.customGoalEditText.visibility = View.GONE
            containerView.customGoalBtn.visibility = View.VISIBLE
            containerView.suggestionLabel.visibility = View.VISIBLE

            containerView.customGoalEditText.setText("")
        }
    }

    /**
     * Hides the custom clear button whichever way the section is toggled.
     */
    private fun showGoalSelection(show: Boolean){
        val visibility = if(show) View.VISIBLE else View.GONE
        containerView.goalSelectionContainer.visibility = visibility
        containerView.goalSuggestionsList.visibility = visibility
        containerView.clearCustomGoalBtn.visibility = View.GONE
    }

    /**
     * Also toggles the cancel container, so a caller that wants the cancel section while the
     * action section is closed must call showCancelSection(true) afterwards.
     */
    private fun showGoalActionSection(show: Boolean){
        val visibility = if(show) View.VISIBLE else View.GONE
        containerView.goalActionContainer.visibility = visibility

        containerView.cancelBtnContainer.visibility = visibility
        isSettingGoalActions = show
    }

    /**
     * Reads goal!!, so it must not run before bindData sets goal.
     */
    private fun showCancelSection(show: Boolean){
        if(goal!!.isFullyDefined()){
            Log.d("CANCEL_SECTION","show => $show")
        }
        val visibility = if(show) View.VISIBLE else View.GONE
        containerView.cancelBtnContainer.visibility = visibility

    }

    /**
     * Starts from the unselected style for size, color and padding, then swaps the background and
     * removes any tint so the active drawable shows its own colors.
     */
    private fun changeTextViewToActive(textView: TextView){

        changeTextViewToUnselected(textView)
        textView.background = itemView.context.getDrawable(R.drawable.lcv_unselected_goal_active)
        textView.backgroundTintList = null
    }

    /**
     * Drops background and padding so the label reads as plain 21sp purple0 text.
     */
    private fun changeTextViewToSelected(textView: TextView){

        textView.background = null
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,21f)
        textView.setTextColor(ContextCompat.getColor(itemView.context,R.color.purple0))
        textView.setPadding(0,0,0,0)
    }

    /**
     * Padding is 16dp left, 10dp top and bottom and 17dp right, converted to pixels for the
     * current density.
     */
    private fun changeTextViewToUnselected(textView: TextView){
        textView.background = itemView.context.getDrawable(R.drawable.lcv_unselected_round_square_btn)
        textView.setTextColor(ContextCompat.getColor(itemView.context,R.color.purple8))

        val textPadHorizontal = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16.0f,
            itemView.context.getResources().getDisplayMetrics()
        )

        val textPadVertical =  TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10.0f,
            itemView.context.getResources().getDisplayMetrics()
        )

        val textPadLeft = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            17.0f,
            itemView.context.getResources().getDisplayMetrics()
        )

        val verticalPadding = textPadVertical.toInt()
        textView.setPadding(textPadHorizontal.toInt(),
            verticalPadding,textPadLeft.toInt(),verticalPadding)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
    }

    /**
     * Scrolls the host list to this row, then opens the suggestion list and closes the action
     * editor.
     */
    private fun goalLabelClickListener(textView: TextView, goal: BHGoal){
        listener.scrollViewToTop(this.adapterPosition)
        if(goal.isDefined()){
            Log.d("LCVFORM","goalLabelClickListener => goal.isDefined")
            changeTextViewToSelected(containerView.goalLabel)
        }else{
            Log.d("LCVFORM","goalLabelClickListener => !goal.isDefined")
            changeTextViewToActive(textView)
            containerView.goalLabel.text = GOAL_TEMPLATE
        }
        containerView.doneGoalEditingBtn.visibility = View.GONE
        showGoalSelection(true)
        showGoalActionSection(false)

        // Must follow showGoalActionSection(false), which hides the cancel container.
        showCancelSection(true)



    }
    /**
     * The done button appears only for a fully defined goal, as when an existing action is being
     * edited. The action editor opens only for a goal that has a description but is not fully
     * defined.
     */
    private fun goalActionLabelClickListener(goal: BHGoal){

        if(goal.isFullyDefined()){
            containerView.doneGoalEditingBtn.visibility = View.VISIBLE
        }else{
            containerView.doneGoalEditingBtn.visibility = View.GONE
        }

        if(!goal.description.isNullOrBlank() && !goal.isFullyDefined()){
            isSettingGoalActions = true
            showGoalActionSection(true)
            changeTextViewToActive(containerView.goalActionLabel)
        }

        showGoalSelection(false)

        // Makes the cancel section visible even when the action section was not opened above.
        showCancelSection(true)
    }

    /**
     * Accepts only the Done action with non-blank text. It closes the selection and custom input
     * and then reports a custom goal. Returning false leaves other actions to the default
     * handling.
     */
    private fun customGoalIMEAction(editText: EditText, actionId: Int): Boolean{
        val goalDescription = editText.text.toString()
        return if (actionId == EditorInfo.IME_ACTION_DONE  &&
            !goalDescription.isBlank()) {
            showGoalSelection(false)
            // The text was read first because hiding the input empties the editor.
            showCustomGoalInput(false)
            notifyGoalChanged(goalDescription,this.adapterPosition,true)

            true
        } else {
            false
        }
    }

    /**
     * Done is always consumed. Blank text does not reach the host; the action label is clicked in
     * code instead, which reruns goalActionLabelClickListener with the bound goal.
     */
    private fun goalActionEditTextIMEAction(editText: EditText, actionId: Int): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE ) {
            val actionDescription = editText.text.toString()
            if(!actionDescription.isBlank() && actionDescription.isNotEmpty()) {
                showGoalActionSection(false)
                listener.onGoalActionAdded(actionDescription,this.adapterPosition)
            }
            else{
                containerView.goalActionLabel.performClick()
            }
            true
        } else {
            false
        }
    }

    /**
     * The adapter's position is the suggestion's index in its list. The host receives this row's
     * own adapter position instead.
     */
    override fun onGoalSuggestionSelected(suggestion: String,position: Int) {
        showGoalSelection(false)
        notifyGoalChanged(suggestion,this.adapterPosition)
    }

    /**
     * Routes by the bound goal's state: a fully defined goal reports a changed description for an
     * existing goal; otherwise a goal is being set.
     */
    private fun notifyGoalChanged(goalDescription: String,position: Int,isCustomGoal: Boolean = false){

        if(this.goal!!.isFullyDefined()){

            listener.onFullDefinedGoalDescriptionChanged(goalDescription,position,isCustomGoal)
        }else {

            listener.onGoalChange(goalDescription, position, isCustomGoal)
        }
    }

    /**
     * Resolved from itemView each time it is read.
     */
    private val context: Context
        get() = itemView.context

    /**
     * Host callbacks. Every position this class passes is the holder's adapterPosition.
     */
    interface GoalListViewHolderListener{
        fun onGoalChange(goalDescription: String,position: Int,isCustomGoal: Boolean = false)
        fun onFullDefinedGoalDescriptionChanged(goalDescription: String,position: Int,isCustomGoal: Boolean = false)
        fun onGoalActionAdded(goalActionDescription: String,position: Int)
        fun onGoalDeleted(position: Int, addNewGoal: Boolean = false)
        fun onGoalDescriptionCleared(position: Int)
        fun onGoalActionsCleared(position: Int)
        fun scrollViewToTop(position: Int)
        fun getGoalSuggestions(): ArrayList<String>
        fun enableEditing(enable: Boolean)
        fun showVerticalNavigators(show: Boolean)
    }

    /**
     * Forwards taps on the span to goalView's click listener.
     */
    private class GoalClickableSpan(
        val goalView: TextView,val goalPrefix: TextView,
        val goalViewChanges: () -> Unit
    ): ClickableSpan() {
        override fun onClick(widget: View) {
            Log.d("LCVFORM","Click on spann")
            goalView.performClick()
        }

        /**
         * Overrides without calling super, so the span adds neither link color nor underline and
         * the ForegroundColorSpan colors stay visible.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.setUnderlineText(false)
        }

    }

    /**
     * Shows clearBtn only while the text has a non-whitespace character: "a" shows it, while "" or
     * "   " hides it.
     */
    private class GoalEditorTextWatcher(val clearBtn: View): TextWatcher{
        override fun afterTextChanged(text: Editable) {
            clearBtn.visibility = if(text.isNotEmpty() && !text.isBlank()) View.VISIBLE else View.GONE
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }
}
