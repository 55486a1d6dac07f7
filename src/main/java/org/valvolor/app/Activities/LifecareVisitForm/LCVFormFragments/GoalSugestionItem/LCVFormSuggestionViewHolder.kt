/*
 * Shows one suggestion as a tappable chip whose background, text color and check mark follow the
 * model's selected flag. A click toggles that flag on the shared model and sends the suggestion
 * text and adapter position to the listener. The click handler does not restyle the chip, so the
 * new look appears only when bindData runs again.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class LCVFormSuggestionViewHolder(itemView: View,
                          override var containerView: View,
                          private var listener: LCVFormSuggestionSelectedListener

) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    private var suggestion: LCVFormSuggestion? = null

    interface LCVFormSuggestionSelectedListener {
        fun onGoalSuggestionSelected(suggestion: String, position: Int)

    }

    fun bindData(suggestion: LCVFormSuggestion) {
        this.suggestion = suggestion
        containerView.findViewById<TextView>(R.id.suggestedGoalItemBtn).text = suggestion.suggestion
        if(suggestion.selected){
            containerView.findViewById<FrameLayout>(R.id.goalSuggestionContainer).background = itemView.getContext().getDrawable(R.drawable.lcv_selected_round_square_btn)
            containerView.findViewById<TextView>(R.id.suggestedGoalItemBtn).setTextColor(itemView.context.resources.getColor(R.color.white))
            containerView.findViewById<IconTextView>(R.id.suggestionCheckMark).visibility = View.VISIBLE
        }
        else {
            containerView.findViewById<FrameLayout>(R.id.goalSuggestionContainer).background = itemView.getContext().getDrawable(R.drawable.lcv_goal_suggestion_background)
            containerView.findViewById<TextView>(R.id.suggestedGoalItemBtn).setTextColor(itemView.context.resources.getColor(R.color.purple8))
            containerView.findViewById<IconTextView>(R.id.suggestionCheckMark).visibility = View.GONE
        }
        // A fresh click listener replaces the old one on every bind, so a recycled row toggles
        // only the suggestion it shows now.
        containerView.findViewById<FrameLayout>(R.id.goalSuggestionContainer).setOnClickListener {
            suggestion.selected = !suggestion.selected
            listener.onGoalSuggestionSelected(suggestion.suggestion, adapterPosition)

        }
        setupFonts()
    }

    /**
     * Runs on every bind and applies the semibold font to the suggestion text view.
     */
    fun setupFonts() {
        val fontArray = arrayOf<View>(containerView.findViewById<TextView>(R.id.suggestedGoalItemBtn))
        Fonts.apply(itemView.getContext(), fontArray, "manrope-semibold.otf")
    }
}
