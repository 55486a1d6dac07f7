/*
 * Feeds a RecyclerView with last month's review items: each new holder gets its own inflated row,
 * and each bind passes the item at that position to LastMonthReviewItemViewHolder.bindData. Every
 * holder shares the one listener given here.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.LastMonthReviewItem

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.LCVFormPreviousMonthItem
import org.valvolor.app.R

class LastMonthReviewItemAdapter(var lcvFormItems : List<LCVFormPreviousMonthItem>,
                                 val listener : LastMonthReviewItemViewHolder.GoalActionItemAchievedListener) : RecyclerView.Adapter<LastMonthReviewItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LastMonthReviewItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_lcv_last_month_goal_action, parent, false)
        // The same inflated view is passed as both itemView and containerView, so lookups through
        // either reach the same row.
        return LastMonthReviewItemViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int {
        return lcvFormItems.size
    }

    override fun onBindViewHolder(holder: LastMonthReviewItemViewHolder, position: Int) {
        val item = lcvFormItems[position]
        holder.bindData(item)
    }
}
