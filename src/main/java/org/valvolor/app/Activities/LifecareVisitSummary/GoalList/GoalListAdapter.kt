/*
 * Feeds a list of GoalAction items into a RecyclerView: each row inflates the goal-action layout,
 * and onBindViewHolder hands the item at that position to GoalListViewHolder.bindData.
 */
package org.valvolor.app.Activities.LifecareVisitSummary.GoalList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.R

class GoalListAdapter : RecyclerView.Adapter<GoalListViewHolder>
{
    /**
     * Kept as passed in and read live by getItemCount and onBindViewHolder, so changes to the
     * caller's list reach the rows.
     */
    val goalList : ArrayList<GoalAction>

    constructor(goalList: ArrayList<GoalAction>)
    {
        this.goalList = goalList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalListViewHolder
    {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_beacon_renewal_goal_action, parent, false)
        return GoalListViewHolder(itemView)
    }

    override fun getItemCount() = goalList.size

    override fun onBindViewHolder(holder: GoalListViewHolder, position: Int)
    {
        val item = goalList[position]
        holder.bindData(item)
    }
}
