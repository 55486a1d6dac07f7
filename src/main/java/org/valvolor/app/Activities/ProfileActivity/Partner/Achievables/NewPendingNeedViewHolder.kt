/*
 * Drives one list row where a new need is set up, from choosing a description to entering an
 * amount and finishing or cancelling. bindData resets the row to its suggestion state, builds the
 * suggestion list and wires every click, editor and focus handler. Picking a suggestion, or
 * confirming a typed custom description with Done, stores it in need.description, writes it into
 * the statement label and shows the amount input. The amount input or the finish button then
 * passes the need and its position to the listener, while the delete and cancel buttons report
 * cancellation. Every handler reads need with !!, so bindData must run before any of them fires.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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
import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.ExpandingEditText
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestion
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionViewHolder
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileViewModel
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Also listens for suggestion picks, because setupNeedSuggestions passes this holder to the
 * suggestion adapter.
 */
class NewPendingNeedViewHolder(itemView: View,
                               override val containerView: View,
                               val listener: AchievableViewHolderListener) : AchievableViewHolder(itemView), LayoutContainer, LCVFormSuggestionViewHolder.LCVFormSuggestionSelectedListener {

    /**
     * Stays null until bindData casts the bound achievable, so any callback that fires before
     * binding would throw on need!!.
     */
    var need: Need? = null
    /**
     * Built once per holder and reused across binds, so selection flags from an earlier bind stay
     * until bindData clears them.
     */
    private val suggestions = LCVFormSuggestion.fromStringList(RedemptionProfileViewModel.NEED_SUGGESTIONS)

    override fun bindData(achievable: Achievable) {
        // Runs before need is assigned, so the listener cannot read this holder's need during the
        // call.
        listener.onViewHolderBindToView(this)
        this.need = achievable as Need

        setFonts()

        showStatement(true)
        showCurrentNeedSelectionContainer(true)
        showNeedsSuggestionsContainer(true)
        // The holder is recycled, so selections from a previous item are cleared before the list
        // is rebuilt.
        suggestions.forEach { it.selected = false }
        setupNeedSuggestions(suggestions, "")


        //this sets the need label clickable listener
        containerView.findViewById<TextViewWithTypeface>(R.id.needLabel).setOnClickListener {
            changeTextViewToActive(containerView.findViewById<TextViewWithTypeface>(R.id.needLabel))
            showCurrentNeedSelectionContainer(true)
            showNeedsSuggestionsContainer(true)
            containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).visibility = View.GONE
            containerView.findViewById<FrameLayout>(R.id.customNeedBtn).visibility = View.VISIBLE
        }
        //this sets the "define your own need" clickabe listener
        containerView.findViewById<TextViewWithTypeface>(R.id.customNeedBtnLabel).setOnClickListener{
            showNeedsSuggestionsContainer(false)
            showCustomNeed(true, false)
        }
        // Blank or whitespace-only text, or any action other than Done, leaves the need unchanged
        // and returns false.
        containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).setOnEditorActionListener { customNeedText, actionId, _ ->
            var needCaptured = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val customNeed = customNeedText.text.toString()
                if(!customNeed.isNullOrBlank()) {
                    needCaptured = true
                    // A typed description replaces any earlier suggestion, and the result reaches
                    // the statement through the same path a suggestion pick uses.
                    need!!.description = customNeed
                    showNeedsSuggestionsContainer(false)
                    showCustomNeed(false, false)
                    showNeedsSuggestionsContainer(false)
                    showCurrentNeedSelectionContainer(false)
                    showNeedAmount(true)
                    displaySelectedSuggestion(need!!.description)
                }
            }
            // Returning true consumes the Done action, so the editor gets no default handling
            // after a need is captured.
            needCaptured
        }
        containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                // Scrolls the row into view when the editor gains focus and hides the keyboard
                // when it loses focus.
                listener.scrollToView(containerView.findViewById<LinearLayout>(R.id.newNeedlViewHolderContainer))
            }

            if(!hasFocus) {
                hideKeyboardFrom(itemView.context, v)
            }
        }
        containerView.findViewById<TextViewWithTypeface>(R.id.needsFinishBtn).setOnClickListener {
            // Unlike the editor action below, this always overwrites the amount, so "12.5" stores
            // 12.5f, while "" or "abc" stores null.
            val amount = containerView.findViewById<EditText>(R.id.needAmountInput).text.toString().toFloatOrNull()
            need!!.amount = amount
            listener.onAchievableSetupFinished(need!!, adapterPosition)
        }
        containerView.findViewById<LinearLayout>(R.id.customNeedContainer).setOnClickListener {
            showCustomNeed(true, false)
        }

        // One listener is shared by both the delete and cancel controls, and each click reports
        // the need and the current adapter position.
        val clickListener = View.OnClickListener { listener.onAchievableSetupCanceled(need!!, adapterPosition) }

        containerView.findViewById<EditText>(R.id.needAmountInput).setOnEditorActionListener{ needAmountInput, actionId, _ ->
            var amountCaptured = false
            // Parsed before the action check. On Done, "40" sets amount to 40f, while unparsable
            // text keeps the previous amount and still finishes.
            val amount = needAmountInput.text.toString().toFloatOrNull()
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                amountCaptured = true
                if(amount != null) {
                    need!!.amount = amount
                    listener.onAchievableSetupFinished(need!!, adapterPosition)
                } else {
                    listener.onAchievableSetupFinished(need!!, adapterPosition)
                }
            }
            // This is true only for the Done action, so other actions get the editor's default
            // handling.
            amountCaptured
        }


        containerView.findViewById<TextViewWithTypeface>(R.id.deleteNeedBtn).setOnClickListener(clickListener)
        containerView.findViewById<IconTextView>(R.id.cancelNeedIconTextView).setOnClickListener(clickListener)
    }

    /**
     * Hides the keyboard for the window that holds the given view; the 0 means no hide flags are
     * passed.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showStatement(show: Boolean) {
        if(show) {
            containerView.findViewById<ConstraintLayout>(R.id.statementContainer1).visibility = View.VISIBLE
            containerView.findViewById<ConstraintLayout>(R.id.statementContainer2).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.statementContainer1).visibility = View.GONE
            containerView.findViewById<ConstraintLayout>(R.id.statementContainer2).visibility = View.GONE
        }
    }

    private fun showCurrentNeedSelectionContainer(show: Boolean) {
        if(show) {
            containerView.findViewById<LinearLayout>(R.id.currentNeedSelectionContainer).visibility = View.VISIBLE
        } else {
            containerView.findViewById<LinearLayout>(R.id.currentNeedSelectionContainer).visibility = View.GONE
        }
    }

    private fun showNeedsSuggestionsContainer(show: Boolean) {
        if(show) {
            containerView.findViewById<LinearLayout>(R.id.needsSuggestionsContainer).visibility = View.VISIBLE
        } else {
            containerView.findViewById<LinearLayout>(R.id.needsSuggestionsContainer).visibility = View.GONE
        }
    }

    /**
     * Flags the first suggestion whose lowercased text equals the lowercased description. If none
     * matches, the index is -1 and nothing is flagged. The layout manager and adapter are then
     * rebuilt on every call.
     */
    private fun setupNeedSuggestions(suggestions: ArrayList<LCVFormSuggestion>, description: String) {
        val predefinedIndex = suggestions.indexOfFirst { it.suggestion.toLowerCase().replace("\\s+"," ") == description!!.toLowerCase().replace("\\s+"," ") }
        if(predefinedIndex >= 0) {
            suggestions[predefinedIndex].selected = true
        }
        containerView.findViewById<RecyclerView>(R.id.needsSuggestionsList).layoutManager = LinearLayoutManager(itemView.context)
        containerView.findViewById<RecyclerView>(R.id.needsSuggestionsList).adapter = LCVFormSuggestionAdapter(suggestions, this)
    }

    /**
     * customNeed must not be empty, because its first character is read to capitalize it. For
     * example, "rent" becomes "Rent".
     */
    private fun showCustomNeed(show: Boolean, active: Boolean = false, customNeed: String = "Write your own...") {
        val customNeedCapped = customNeed.replaceFirst(customNeed[0], customNeed[0].toUpperCase())
        // Suggestions are hidden in every branch, even when show is false.
        showNeedsSuggestionsContainer(false)
        if(show) {
            listener.scrollToView(containerView.findViewById<LinearLayout>(R.id.newNeedlViewHolderContainer))
            containerView.findViewById<FrameLayout>(R.id.customNeedBtn).visibility = View.GONE
            containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).visibility = View.VISIBLE
        } else {
            // With active set, the button shows the selected drawable, the check mark and white
            // text, and the editor holds the capitalized text. Without it, the button is reset to
            // unselected, the editor is cleared and hidden, and the button is shown again.
            if(active) {
                containerView.findViewById<FrameLayout>(R.id.customNeedBtn).background = itemView.context.getDrawable(R.drawable.lcv_selected_round_square_btn)
                containerView.findViewById<IconTextView>(R.id.customNeedCheckMark).visibility = View.VISIBLE
                containerView.findViewById<TextViewWithTypeface>(R.id.customNeedBtnLabel).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).setText(customNeedCapped)
            } else {
                containerView.findViewById<FrameLayout>(R.id.customNeedBtn).background = itemView.context.getDrawable(R.drawable.lcv_unselected_round_square_btn)
                containerView.findViewById<IconTextView>(R.id.customNeedCheckMark).visibility = View.GONE
                containerView.findViewById<TextViewWithTypeface>(R.id.customNeedBtnLabel).setTextColor(ContextCompat.getColor(itemView.context, R.color.light_purple4))
                containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).setText("")
                containerView.findViewById<FrameLayout>(R.id.customNeedBtn).visibility = View.VISIBLE
                containerView.findViewById<ExpandingEditText>(R.id.customNeedEditText).visibility = View.GONE
            }
        }
    }

    private fun showNeedAmount(show: Boolean) {
        if(show) {
            containerView.findViewById<ConstraintLayout>(R.id.needAmountInputContainer).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.needAmountInputContainer).visibility = View.GONE
        }
    }

    /**
     * Applies the extra-bold font to the amount input only; the statement text gets its font
     * through a span in displaySelectedSuggestion.
     */
    private fun setFonts() {
        Fonts.apply(itemView.context, arrayOf(
            containerView.findViewById<EditText>(R.id.needAmountInput)
        ), "manrope-extrabold.otf")
    }

    /**
     * Builds the statement as the prefix string, a space and the lowercased suggestion. The
     * suggestion part is colored differently from the prefix, and the whole text uses the
     * extra-bold face.
     */
    private fun displaySelectedSuggestion(suggestion: String) {
        val currentNeedPrefixStr = itemView.context.getString(R.string.current_need_prefix_label)
        val statementStr = "$currentNeedPrefixStr ${suggestion.toLowerCase()}"
        val spannable = SpannableString(statementStr)

        // Finds the first occurrence of the lowercased suggestion. For a 4-character prefix and
        // "Rent", the statement is 9 characters long, so start is 5 and end is 9.
        val startIndex: Int = statementStr.indexOf(suggestion.toLowerCase())
        val endIndex: Int = startIndex + suggestion.length
        val typeFace = Fonts.createTypeFace(itemView.context, "manrope-extrabold.otf")

        val colorHole = ContextCompat.getColor(itemView.context, R.color.dark_blue)
        val colorRim = ContextCompat.getColor(itemView.context, R.color.purple0)
        // The typeface span covers the whole string, while the two color spans split it at
        // startIndex into prefix and suggestion.
        spannable.setSpan(CustomTypefaceSpan(typeFace), 0, statementStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(colorHole), 0, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(colorRim), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        containerView.findViewById<TextViewWithTypeface>(R.id.needPrefixLabel).text = spannable
        // The generic need label is replaced by the finish button once a description exists.
        containerView.findViewById<TextViewWithTypeface>(R.id.needLabel).visibility = View.GONE
        containerView.findViewById<TextViewWithTypeface>(R.id.needsFinishBtn).visibility = View.VISIBLE
        displayApplicableCost()
    }

    /**
     * Restyles the cost label as undefined: a 14sp light-purple label with a matching tint and
     * dp-based padding.
     */
    private fun displayUndefinedAction() {
        containerView.findViewById<TextViewWithTypeface>(R.id.needCostLabel).background = ContextCompat.getDrawable(itemView.context, R.drawable.lcv_unselected_action)
        containerView.findViewById<TextViewWithTypeface>(R.id.needCostLabel).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        containerView.findViewById<TextViewWithTypeface>(R.id.needCostLabel).setTextColor(ContextCompat.getColor(itemView.context, R.color.light_purple3))
        ViewCompat.setBackgroundTintList(containerView.findViewById<TextViewWithTypeface>(R.id.needCostLabel), ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.light_purple3)))
        // Converts 17dp and 12dp to pixels for the current screen; at density 2.0 these become
        // 34px and 24px.
        val horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, itemView.context.resources.displayMetrics).toInt()
        val verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, itemView.context.resources.displayMetrics).toInt()
        containerView.findViewById<TextViewWithTypeface>(R.id.needCostLabel).setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

    }

    /**
     * Marks the cost label active, collapses the need selection area and shows the amount input.
     */
    private fun displayApplicableCost() {
        changeTextViewToActive(containerView.findViewById<TextViewWithTypeface>(R.id.needCostLabel))
        showCurrentNeedSelectionContainer(false)

        showNeedAmount(true)
    }

    private fun changeTextViewToActive(textView: TextView) {
        // Order matters: the unselected styling sets the text color, size and padding first, and
        // only the background and tint are then replaced.
        changeTextViewToUnselected(textView)
        textView.background = itemView.context.getDrawable(R.drawable.lcv_unselected_goal_active)
        // Clears any tint so it does not recolor the active drawable.
        textView.backgroundTintList = null
    }

    private fun changeTextViewToUnselected(textView: TextView) {
        textView.background = itemView.context.getDrawable(R.drawable.lcv_unselected_round_square_btn)
        textView.setTextColor(ContextCompat.getColor(itemView.context, R.color.purple8))
        // Padding is 16dp on the left, 17dp on the right and 10dp at top and bottom, each
        // converted to pixels.
        val horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, itemView.context.resources.displayMetrics).toInt()
        val verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, itemView.context.resources.displayMetrics).toInt()
        val rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, itemView.context.resources.displayMetrics).toInt()
        textView.setPadding(horizontalPadding, verticalPadding, rightPadding, verticalPadding)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    /**
     * position indexes the holder's own suggestions list, the same list handed to the adapter, so
     * it must be in range.
     */
    override fun onGoalSuggestionSelected(suggestion: String, position: Int) {
        need!!.description = suggestion

        for(lcvSuggestion in suggestions) {
            lcvSuggestion.selected = false
        }
        // Only one flag is left true, and only the chosen row is refreshed through
        // notifyItemChanged.
        suggestions[position].selected = true

        // The adapter is non-null here only because setupNeedSuggestions set it during bindData.
        containerView.findViewById<RecyclerView>(R.id.needsSuggestionsList).adapter!!.notifyItemChanged(position)
        displaySelectedSuggestion(suggestion)
        listener.scrollToView(containerView.findViewById<LinearLayout>(R.id.newNeedlViewHolderContainer))
    }
}
