package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.valvolor.api.Models.GoalAction
import org.valvolor.app.R

/**
 * A recycler view adapter for the Previous Goal Action List.
 * These adapters are used to populate the Goal List screens of the LCV form.
 */
class PreviousGoalActionAdapter(
    var goalActionList: ArrayList<GoalAction>,
    var listener: PreviousGoalActionListViewHolder.PreviousGoalActionItemListener
) :
    RecyclerView.Adapter<PreviousGoalActionListViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PreviousGoalActionListViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself. parent is passed only
        // so the layout params are resolved.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_lcv_previous_goal_action, parent, false)
        // The same inflated view is both itemView and the containerView that bindData looks up ids
        // in.
        return PreviousGoalActionListViewHolder(itemView, itemView, listener)
    }

    override fun getItemCount(): Int {
        return goalActionList.size
    }

    override fun onBindViewHolder(holder: PreviousGoalActionListViewHolder, position: Int) {
        val goalAction = goalActionList[position]
        holder.bindData(goalAction)
    }
}
