/*
 * Shows a list of Achievables in a RecyclerView, one GoalViewHolder per item. The row layout is
 * inflated once and passed as both itemView and containerView. Each item must be a GoalAction,
 * because bindData casts it.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.Goals

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import org.valvolor.api.Models.Achievable
import org.valvolor.app.R

class GoalsListAdapter(var goalList: ArrayList<out Achievable>) : RecyclerView.Adapter<GoalViewHolder>() {

    override fun getItemCount(): Int = goalList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val inflatedView = LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_goal_update,
                parent,
                false)

        return GoalViewHolder(inflatedView, inflatedView)
    }
    override fun onBindViewHolder(holder: GoalViewHolder, position: Int) {
        holder.bindData(goalList[position])
    }
}
