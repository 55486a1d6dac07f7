/*
 * Feeds a RecyclerView with goal action cards. Each card is inflated from the shared card layout,
 * forced to the pixel width passed in, and filled by GoalActionsViewHolder from the list entry at
 * its position. The nested listener joins the card, stake sheet and section callbacks, so one
 * object can serve all three.
 */
package org.valvolor.app.Activities.NewsfeedV2.GoalActions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.R

class GoalActionsAdapter(val content : List<GoalAction>, val listener: GoalActionsSectionListener, private val itemWidth: Int)
    : RecyclerView.Adapter<GoalActionsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalActionsViewHolder {

        val rowForIndexedGoalAction = LayoutInflater
            .from(parent.context).inflate(R.layout.view_holder_newsfeed_v2_goal_actions_card, parent, false)

        // Overrides the layout's own width, so every card gets the same fixed width, computed by
        // the section holder.
        rowForIndexedGoalAction.layoutParams.width = itemWidth

        return GoalActionsViewHolder(rowForIndexedGoalAction, listener)
    }

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: GoalActionsViewHolder, position: Int) {
        holder.bind(content[position])
    }

    interface GoalActionsSectionListener: 
        GoalActionsViewHolder.GoalActionsViewHolderListener,
        GoalStakeFragment.GoalStakeFragmentListener,
        GoalActionsSectionViewHolder.GoalSectionViewHolderListener {}

}
