/*
 * Feeds a list of GoalAction items into a RecyclerView, one goal-match row per item, and leaves
 * each row's content and checkbox handling to GoalMatchListViewHolder. Every row shares the single
 * listener given to the constructor and reports back by adapter position.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalMatchList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.GoalAction
import org.valvolor.app.R

class GoalMatchListAdapter(var goalList: ArrayList<GoalAction>, val listener: GoalMatchListViewHolder.GoalMatchViewHolderListener) : RecyclerView.Adapter<GoalMatchListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalMatchListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_lcv_goal_match_list, parent, false)
        // The same inflated view is passed as both itemView and containerView, so the holder's
        // findViewById lookups search only this row.
        return GoalMatchListViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int {
        return goalList.size
    }

    override fun onBindViewHolder(holder: GoalMatchListViewHolder, position: Int) {
        val goalItem = goalList[position]
        holder.bindData(goalItem)
    }

}
