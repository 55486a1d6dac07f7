/*
 * Drives one list row in which a user builds a goal and an action step for an achievable item.
 * bindData casts the bound item to a GoalAction, resets the labels to their empty state, fills a
 * suggestion list and wires the row's click, editor-action, focus and text listeners. The user
 * either picks a suggestion or types a goal. That goal is stored on the GoalAction and shown
 * across two labels. The user then types an action step, which is saved as the GoalAction's
 * description before the listener is told the setup finished. Every callback shares the goalAction
 * field and reads it with !!, so bindData has to run before any of them fire.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.ExpandingEditText
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestion
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionViewHolder
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Serves both as the row holder and as the selection listener passed to the suggestion adapter, so
 * a tap on a suggestion comes back through onGoalSuggestionSelected.
 */
class NewGoalViewHolder(itemView: View, override var containerView: View, listener: AchievableViewHolderListener) :
    AchievableViewHolder(itemView), LayoutContainer, LCVFormSuggestionViewHolder.LCVFormSuggestionSelectedListener {

    val TAG = "NewGoalViewHolder"

    /**
     * Read from itemView on every access rather than stored.
     */
    private val context: Context
        get() = itemView.context

    /**
     * Receives the host callbacks: bind notice, suggestion lookup, scrolling, and finish or cancel
     * of the setup.
     */
    protected var listener: AchievableViewHolderListener

    /**
     * Set in bindData; null before the first bind, where each !! below would throw.
     */
    var goalAction:GoalAction? = null

    init {
        this.listener = listener
    }

    override fun bindData(achievable: Achievable) {
        Log.d(TAG, "bindData CALLED")
        // A failed cast throws ClassCastException, so this holder must only be bound to GoalAction
        // items.
        this.goalAction = achievable as GoalAction
        // The host learns of the bind before it is asked for the suggestions.
        this.listener.onViewHolderBindToView(this)
        val goal_suggestions = LCVFormSuggestion.fromStringList(listener.getAchievableSuggestions(goalAction!!))
        // Resetting the labels first keeps a recycled row from showing a goal or action left over
        // from an earlier item.
        displayUndefinedGoal()
        // A fresh BHGoal is created only when the item has no goal yet. The suggestion match below
        // therefore uses the existing goal's description when there is one.
        if (goalAction!!.goal == null) goalAction!!.goal = BHGoal()

        // setup goal suggestions
        setupGoalSuggestions(goal_suggestions, goalAction!!.goal?.description ?: "")


        // Tapping the write-your-own entry swaps the suggestion list for a free-text goal editor.
        containerView.findViewById<FrameLayout>(R.id.writeOwnGoalFrameLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onWriteOwnGoalSelected()
            }
        })

        containerView.findViewById<TextViewWithTypeface>(R.id.cancelGoalBtn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // adapterPosition is read at tap time, so it reflects the row's place in the list
                // when the button is pressed.
                listener.onAchievableSetupCanceled(goalAction!!, adapterPosition)
            }
        })

        // dont allow adding goal and action at the same time
        val goalLabel = containerView.findViewById<TextViewWithTypeface>(R.id.goalLabel)
        // The goal label starts in the active style, since choosing a goal is the first step.
        changeTextViewToActive(goalLabel)
        // Tapping the goal label restarts goal choice. The suggestions and the write-your-own
        // entry come back, the action editor is hidden and any typed goal text is cleared. The
        // prefix also returns to the wording used with a suggestion.
        goalLabel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showGoalSelection(true)
                showGoalActionSection(false)
                showWriteOwnGoalButton(true)
                containerView.findViewById<ExpandingEditText>(R.id.writeOwnGoalEditText).text.clear()
                showWriteOwnGoalEditText(false)
                containerView.findViewById<TextViewWithTypeface>(R.id.writeOwnGoalClearBtn).visibility = View.GONE
                containerView.findViewById<TextViewWithTypeface>(R.id.goalPrefixLabel).text = "In order to improve my"
            }

        })


        // Pressing Done in the action editor saves the action; see goalActionEditTextIMEAction.
        containerView.findViewById<EditText>(R.id.goalActionEditText).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                return goalActionEditTextIMEAction(containerView.findViewById(R.id.goalActionEditText), i)
            }

        })
        // The watcher toggles the clear button as the action text changes.
        containerView.findViewById<EditText>(R.id.goalActionEditText).addTextChangedListener(
            textWatcher(
                containerView.findViewById(R.id.goalActionEditText),
                containerView.findViewById<TextViewWithTypeface>(R.id.goalActionClearBtn)
            )
        )
        // Clearing the text also hides the clear button, because the watcher sees the length drop
        // to zero.
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionClearBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                containerView.findViewById<EditText>(R.id.goalActionEditText).text.clear()
            }
        })


        containerView.findViewById<ExpandingEditText>(R.id.writeOwnGoalEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                return writeOwnGoalEditTextIMEAction(containerView.findViewById(R.id.writeOwnGoalEditText), i)
            }
        })

        // Any focus change, gained or lost, asks the host to scroll the whole row into view.
        containerView.findViewById<ExpandingEditText>(R.id.writeOwnGoalEditText).setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, p1: Boolean) {
                listener.scrollToView(containerView.findViewById(R.id.newGoalViewHolderContainer))
            }
        })

        containerView.findViewById<ExpandingEditText>(R.id.writeOwnGoalEditText).addTextChangedListener(textWatcher(
            containerView.findViewById(R.id.writeOwnGoalEditText),
            containerView.findViewById<TextViewWithTypeface>(R.id.writeOwnGoalClearBtn)
        )
        )
        containerView.findViewById<TextViewWithTypeface>(R.id.writeOwnGoalClearBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                containerView.findViewById<ExpandingEditText>(R.id.writeOwnGoalEditText).text.clear()
            }
        })

        showCancelSection(true)


    }

    /**
     * Builds a watcher tied to one editor and its clear button; the button is shown only while the
     * editor holds at least one character.
     */
    fun textWatcher(editText: EditText, clearButton: TextViewWithTypeface): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the editor's own length rather than s; during onTextChanged both already
                // hold the new text.
                if (editText.length() != 0) {
                    showClearButton(clearButton, true)
                } else {
                    showClearButton(clearButton, false)

                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        }
    }

    /**
     * Handles only the Done action. Returning true consumes it, while returning false for other
     * actions leaves their default handling in place.
     */
    private fun goalActionEditTextIMEAction(editText: EditText, i: Int): Boolean {
        if (i == EditorInfo.IME_ACTION_DONE) {
            val action = editText.text.toString()
            // isNullOrBlank already covers the empty string, so text made only of spaces also
            // counts as empty and no description is saved.
            if (action.isNullOrBlank() || action.length <= 0) {
                // Instead of saving, it replays a tap on the action label, so whatever click
                // handling that label has runs.
                containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).performClick()
            } else {
                showGoalActionSection(false)
                showClearButton(containerView.findViewById<TextViewWithTypeface>(R.id.goalActionClearBtn), false)
                // The action text goes into the GoalAction's own description, separate from the
                // goal's description.
                goalAction!!.setDescription(action)
                listener.onAchievableSetupFinished(goalAction!!, adapterPosition)
            }
            return true
        }
        return false
    }

    /**
     * Follows the same Done-only contract as the action editor, but for a typed goal.
     */
    private fun writeOwnGoalEditTextIMEAction(editText: EditText, i: Int): Boolean {
        if (i == EditorInfo.IME_ACTION_DONE) {
            val action = editText.text.toString()
            if (action.isNullOrBlank() || action.length <= 0) {
                // Empty input replays a tap on the goal label, whose handler in bindData clears
                // this editor and reopens the suggestion list.
                containerView.findViewById<TextViewWithTypeface>(R.id.goalLabel).performClick()
            } else {
                showGoalSelection(false)
                showGoalActionSection(true)
                showWriteOwnGoalButton(false)
                showWriteOwnGoalEditText(false)
                showClearButton(containerView.findViewById<TextViewWithTypeface>(R.id.writeOwnGoalClearBtn), false)
                // A new BHGoal replaces any earlier goal, including one built from a suggestion.
                val goal = BHGoal()
                goal.setDescription(action)
                goalAction!!.goal = goal
                // Must follow the assignment above, because displayDefinedGoal reads the goal's
                // description.
                displayDefinedGoal(goalAction!!)
            }
            return true
        }
        return false
    }

    /**
     * Applies the unselected padding, colour and size first. It then swaps in the active
     * background and drops the tint, so the drawable keeps its own colours.
     */
    private fun changeTextViewToActive(textView: TextView) {
        changeTextViewToUnselected(textView)
        textView.background = itemView.context.getDrawable(R.drawable.lcv_unselected_goal_active)
        textView.setBackgroundTintList(null)


    }

    private fun showCancelSection(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        containerView.findViewById<ConstraintLayout>(R.id.cancelBtnContainer).visibility = visibility
    }

    private fun showClearButton(view: TextViewWithTypeface, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        view.visibility = visibility
    }

    /**
     * Called by the suggestion adapter; the goal is replaced by a fresh BHGoal holding only the
     * suggestion text.
     */
    override fun onGoalSuggestionSelected(suggestion: String, position: Int) {
        goalAction!!.goal = BHGoal()
        goalAction!!.goal.description = suggestion
        displayDefinedGoal(goalAction!!)

        // close goal
        showGoalSelection(false)
        // These run after displayDefinedGoal, so showGoalActionSection(true) hides the action
        // label that displayDefinedGoal just styled and clicked, leaving the action editor in its
        // place.
        showGoalActionSection(true)
        showWriteOwnGoalButton(false)

        // scroll to show goal
        listener.scrollToView(containerView.findViewById(R.id.newGoalViewHolderContainer))
    }

    /**
     * Typed goals get the shorter prefix "In order to ", while the goal label handler sets "In
     * order to improve my" for suggestions.
     */
    fun onWriteOwnGoalSelected() {
        showWriteOwnGoalEditText(true)
        showGoalSelection(false)
        showGoalActionSection(false)
        showWriteOwnGoalButton(false)
        containerView.findViewById<TextViewWithTypeface>(R.id.goalPrefixLabel).text = "In order to "

        // scroll to show goal
        listener.scrollToView(containerView.findViewById(R.id.newGoalViewHolderContainer))
    }

    /**
     * Marks the first suggestion whose text equals the description once both are lower-cased and
     * each whitespace run is cut to one space. For example, "Stay  Active" matches "stay active",
     * but leading or trailing spaces still make two texts differ. With no match, nothing is
     * selected.
     */
    private fun setupGoalSuggestions(suggestions: ArrayList<LCVFormSuggestion>, description: String) {
        var v = -1
        var i = 0
        val desc = description.toLowerCase().replace("\\s+".toRegex(), " ")
        for (suggestion in suggestions) {
            if (suggestion.suggestion.toLowerCase().replace("\\s+".toRegex(), " ")
                    .equals(desc)
            ) {
                v = i
                break
            }
            i++
        }
        if (v >= 0) {
            suggestions[v].selected = true
        }
        // A new layout manager and adapter are set on every bind, so the list always shows the
        // suggestions of the item just bound.
        containerView.findViewById<RecyclerView>(R.id.goalSuggestionsList).layoutManager =
            LinearLayoutManager(itemView.context)
        containerView.findViewById<RecyclerView>(R.id.goalSuggestionsList).adapter =
            LCVFormSuggestionAdapter(suggestions, this)
    }

    private fun displayDefinedGoal(goalAction: GoalAction) {
        // The two appended spaces make the split below yield two trailing empty parts, each of
        // which adds one character in the loop.
        val mainGoal = goalAction.goal?.description?.toLowerCase() + "  "
        val goalLabelText =
            SpannableString(containerView.findViewById<TextViewWithTypeface>(R.id.goalPrefixLabel).text)
        // Puts the prefix label's current text back as a SpannableString copy.
        containerView.findViewById<TextViewWithTypeface>(R.id.goalPrefixLabel).text = goalLabelText

        // Fills the first label with whole words while its length stays under 10. For "Be More
        // Active", "be " (3) and "more " (8) fit, but adding "active " would reach 15, so the
        // split falls at index 2.
        val goalParts = mainGoal.split(" ")
        var i = 0
        var goalPart1 = ""
        var splitFound = false
        for (word in goalParts) {
            val currentWord = mainGoal.split(" ")[i] + " "
            if (goalPart1.length + currentWord.length < 10) {
                goalPart1 = goalPart1 + currentWord
                i++
            } else {
                splitFound = true
                break
            }
        }
        // when every word fits into the first part, the second part starts again from the first word
        if (!splitFound) {
            i = 0
        }
        var goalPart2 = ""
        // Collects the remaining parts into the second label. In the example above this is
        // "active" plus the two empty parts, giving "active   ". With no split, the result equals
        // goalPart1; for "run" both are "run   ".
        if (i <= goalParts.lastIndex) {
            for (y in i..goalParts.lastIndex) {
                goalPart2 = goalPart2 + mainGoal.split(" ")[y] + " "
            }
        }

        containerView.findViewById<TextViewWithTypeface>(R.id.definedGoalPart1).text = goalPart1

        var definedGoalPart2Text: CharSequence = ""
        // Equal parts mean nothing was split, so the second label gets no text. Otherwise its text
        // is trimmed and given two trailing spaces, for example "active  ".
        if (goalPart1 != goalPart2) {
            val trimmedGoalPart2 = goalPart2.trim() + "  "
            definedGoalPart2Text = SpannableString(trimmedGoalPart2)
        }
        containerView.findViewById<TextViewWithTypeface>(R.id.definedGoalPart2).text = definedGoalPart2Text

        containerView.findViewById<TextViewWithTypeface>(R.id.definedGoalPart1).visibility = View.VISIBLE
        // Visibility is judged on the untrimmed goalPart2, so in the no-split case the second
        // label stays visible even though its text is empty.
        containerView.findViewById<TextViewWithTypeface>(R.id.definedGoalPart2).visibility =
            if (goalPart2.length > 0) View.VISIBLE else View.GONE


        // The goal label is hidden because the two defined-goal labels take its place.
        containerView.findViewById<TextViewWithTypeface>(R.id.goalLabel).visibility = View.GONE
        val goalActionLabel = containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel)
        changeTextViewToActive(goalActionLabel)
        // Styling the action label as active and then clicking it runs whatever click handling the
        // action label has.
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).performClick()
    }

    /**
     * Restores the row's empty state. The prefix label gets the bold prompt and the goal label
     * reads "select a goal" in the unselected style. The goal and action labels and their suffixes
     * are made visible, then the action label is reset.
     */
    private fun displayUndefinedGoal() {
        val unselectedGoalText = itemView.context.getString(R.string.lcv_statement_goal_unselected)
        val goalLabel = SpannableString(unselectedGoalText)
        val typeFaceBold = Fonts.createTypeFace(context, "manrope-extrabold.otf")
        val bold = CustomTypefaceSpan(typeFaceBold)
        // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of the span take the bold
        // face as well.
        goalLabel.setSpan(bold, 0, unselectedGoalText.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        containerView.findViewById<TextViewWithTypeface>(R.id.goalLabel).visibility = View.VISIBLE
        containerView.findViewById<TextViewWithTypeface>(R.id.goalSuffixLabel).visibility = View.VISIBLE
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).visibility = View.VISIBLE
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionSuffixLabel1).visibility = View.VISIBLE
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionSuffixLabel2).visibility = View.VISIBLE

        containerView.findViewById<TextViewWithTypeface>(R.id.goalPrefixLabel).text = goalLabel
        containerView.findViewById<TextViewWithTypeface>(R.id.goalLabel).text = "select a goal"
        changeTextViewToUnselected(containerView.findViewById(R.id.goalLabel))

        displayUndefinedAction()
    }

    /**
     * The action editor and its hint show together while the action label is hidden, and the
     * reverse happens when show is false. Only one of the two is on screen at a time.
     */
    private fun showGoalActionSection(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        containerView.findViewById<LinearLayout>(R.id.goalActionContainer).visibility = visibility
        containerView.findViewById<TextViewWithTypeface>(R.id.actionLabelAppearsAfterGoalSelected).visibility =
            visibility
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).visibility =
            if (show) View.GONE else View.VISIBLE
    }

    /**
     * The suggestion container and its list are always toggled together.
     */
    private fun showGoalSelection(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        containerView.findViewById<ConstraintLayout>(R.id.goalSelectionContainer).visibility = visibility
        containerView.findViewById<RecyclerView>(R.id.goalSuggestionsList).visibility = visibility
    }

    private fun showWriteOwnGoalEditText(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        containerView.findViewById<ExpandingEditText>(R.id.writeOwnGoalEditText).visibility = visibility
    }

    /**
     * The frame and the button inside it are always toggled together.
     */
    private fun showWriteOwnGoalButton(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        containerView.findViewById<FrameLayout>(R.id.writeOwnGoalFrameLayout).visibility = visibility
        containerView.findViewById<TextViewWithTypeface>(R.id.writeOwnGoalItemBtn).visibility = visibility
    }

    /**
     * Converts the dp paddings to pixels for the current screen. At a density of 2.0, 16, 10 and
     * 17 dp become 32, 20 and 34 px for left, top/bottom and right. The text size is given in sp,
     * so it follows the user's font scale.
     */
    private fun changeTextViewToUnselected(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(itemView.context, R.color.purple8))
        val dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, itemView.context.resources.displayMetrics)
        val dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, itemView.context.resources.displayMetrics)
        val dpWidth2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, itemView.context.resources.displayMetrics)
        textView.setPadding(dpWidth.toInt(), dpHeight.toInt(), dpWidth2.toInt(), dpHeight.toInt())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }


    /**
     * Resets the action label's background, size, colour, text and tint to the "add action step"
     * prompt, undoing the active style applied by displayDefinedGoal.
     */
    private fun displayUndefinedAction() {
        Log.d(TAG, "displayUndefinedAction")
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).background =
            ContextCompat.getDrawable(context, R.drawable.lcv_unselected_action)
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.light_purple3
            )
        )
        containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel).text = "add action step"
        ViewCompat.setBackgroundTintList(
            containerView.findViewById<TextViewWithTypeface>(R.id.goalActionLabel),
            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.light_purple3))
        )

    }

    /**
     * A span that forwards taps to goalView, so tapping the spanned text acts like tapping that
     * view.
     */
    private class GoalClickableSpan(val goalView: TextView, val goalPrefix: TextView, val goalViewChanges: () -> Unit) : ClickableSpan() {
        override fun onClick(view: View) {
            goalView.performClick()
        }

        /**
         * super is not called, so the span draws no underline and does not switch to the link
         * colour that ClickableSpan applies by default.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }


}
