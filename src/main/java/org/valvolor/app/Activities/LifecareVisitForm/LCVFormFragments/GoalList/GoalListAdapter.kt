package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.valvolor.api.Models.BHGoal
import org.valvolor.app.R

/**
 * A recycler view adapter for the Goal List.
 * These adapters are used to populate the Goal List screens of the LCV form.
 */
class GoalListAdapter(
    var goalList: ArrayList<BHGoal>,
    val listener: GoalListViewHolder.GoalListViewHolderListener
) :
    RecyclerView.Adapter<GoalListViewHolder>() {

    /**
     * Holds every view inflated in onCreateViewHolder. One entry is added per created holder, not
     * per bound item, and nothing here removes entries.
     */
    val viewList = ArrayList<View>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalListViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_lcv_goal_list, parent, false)
        viewList.add(itemView)
        return GoalListViewHolder(itemView, itemView, listener)
    }

    override fun getItemCount(): Int {
        return goalList.size
    }

    override fun onBindViewHolder(holder: GoalListViewHolder, position: Int) {
        // position stays below goalList.size only while goalList is not changed without notifying
        // the adapter.
        val goal = goalList[position]
        holder.bindData(goal)
    }
}
