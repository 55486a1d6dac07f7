/*
 * Binds a list of LCVFormSuggestion items to suggestion rows, one LCVFormSuggestionViewHolder per
 * item. The holder gets the model object itself, so a click that flips its selected flag changes
 * the entry in suggestionList. The list is read on every count and bind, so after replacing or
 * changing it the RecyclerView must be notified.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R

class LCVFormSuggestionAdapter(var suggestionList: ArrayList<LCVFormSuggestion>, val listener: LCVFormSuggestionViewHolder.LCVFormSuggestionSelectedListener) : RecyclerView.Adapter<LCVFormSuggestionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LCVFormSuggestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_lcv_goal_action_sugestions, parent, false)
        return LCVFormSuggestionViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int {
        return suggestionList.size
    }

    override fun onBindViewHolder(holder: LCVFormSuggestionViewHolder, position: Int) {
        holder.bindData(suggestionList[position])
    }

}
