/*
 * Shows goal action cards in a RecyclerView like GoalActionsAdapter does, but leaves each card at
 * the width from its layout instead of forcing one, and holds the list in a var that can be
 * replaced. Binding and clicks go through GoalActionsViewHolder with the given listener.
 */
package org.valvolor.app.Activities.NewsfeedV2.GoalActions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.R

class GoalActionsIndividualAdapter(var content : List<GoalAction>, val listener: GoalActionsSectionListener)
    : RecyclerView.Adapter<GoalActionsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalActionsViewHolder {

        val rowForIndexedGoalAction = LayoutInflater
            .from(parent.context).inflate(R.layout.view_holder_newsfeed_v2_goal_actions_card, parent, false)

        return GoalActionsViewHolder(rowForIndexedGoalAction, listener)
    }

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: GoalActionsViewHolder, position: Int) {
        holder.bind(content[position])
    }

    /**
     * Combines the card, stake sheet and section callbacks, so a single listener object can be
     * passed down.
     */
    interface GoalActionsSectionListener: 
        GoalActionsViewHolder.GoalActionsViewHolderListener,
        GoalStakeFragment.GoalStakeFragmentListener,
        GoalActionsSectionViewHolder.GoalSectionViewHolderListener {}

}
