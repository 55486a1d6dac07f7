/*
 * Turns a list of achievables into RecyclerView rows, choosing a layout and view holder for each
 * row from a numeric view type. getItemViewType builds that type from the item, onCreateViewHolder
 * maps ranges of the type to a layout and holder, and onBindViewHolder passes the item at that
 * position to the holder's bindData.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHSurveyListener
import org.valvolor.app.R

class AchievableListAdapter(var achievableList: ArrayList<out Achievable>,
                            val listener: AchievableViewHolderListener,
                            val sdohListener: SDOHSurveyListener? = null) : RecyclerView.Adapter<AchievableViewHolder>() {

    companion object {
        const val OTHER_IDENTIFIER = 0
        const val NEED_IDENTIFIER = 6
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AchievableViewHolder {

        val itemView: View
        // Types 0..2 come from non-Need items with achievableType 0 to 2; for example,
        // achievableType 1 gives 0 + 1 = 1, which lands here.
        return if (viewType in 0..2) {
            itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_partner_active_goal,
                parent, false
            )
            // The SDOH listener is passed on only when one was given; otherwise the shorter
            // constructor is used.
            if (sdohListener == null)
                ActiveGoalsItemViewHolder(
                    itemView,
                    itemView,
                    listener
                )
            else
                ActiveGoalsItemViewHolder(
                    itemView,
                    itemView,
                    listener,
                    sdohListener
                )
        } else if (viewType in 6..8) {
            // Types 6..8 come from Need items, which add 6 to an achievableType of 0 to 2.
            itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_partner_need,
                parent, false
            )
            PendingNeedsItemViewHolder(
                itemView,
                itemView,
                listener
            )
        } else if (viewType == 3) {
            // Type 3 is a non-Need item with achievableType 3.
            itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_goal_statement_setup, parent, false)

            NewGoalViewHolder(itemView, itemView, listener)
        } else if (viewType == 9) {
            // Type 9 is a Need item with achievableType 3.
            itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_new_pending_need, parent, false)

            NewPendingNeedViewHolder(itemView, itemView, listener)
        } else {
            // return a view holder to hold the custom add button for the current section
            itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_button_achievable, parent, false)
            // Every other type ends here, including 4, which a non-Need ButtonAchievable produces
            // from its fixed achievableType of 4.
            ButtomAchievableViewHolder(itemView, itemView, listener)
        }

    }//end oncreateviewholder

    override fun getItemCount(): Int {
        return achievableList.size
    }//end getter

    override fun onBindViewHolder(holder: AchievableViewHolder, position: Int) {
        val achievable = achievableList[position]
        holder.bindData(achievable)
    }//end onbindviewholder

    override fun getItemViewType(position: Int): Int {
        val achievable = achievableList[position]

        // Need items are offset by 6, so for achievableType 0 to 3 their types (6 to 9) never
        // collide with those of other items (0 to 3).
        var id = if(achievable is Need){ NEED_IDENTIFIER } else { OTHER_IDENTIFIER }

        id += achievable.achievableType

        return id

    }//end getItemViewType



}//end class
