/*
 * Feeds a list of Need items into a RecyclerView: each row inflates the need layout, and
 * onBindViewHolder passes the item at that position to NeedListViewHolder.bindData.
 */
package org.valvolor.app.Activities.LifecareVisitSummary.NeedList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.Need
import org.valvolor.app.R

class NeedListAdapter : RecyclerView.Adapter<NeedListViewHolder>
{
    /**
     * Kept as passed in and read live by getItemCount and onBindViewHolder.
     */
    val needList : ArrayList<Need>

    constructor(needList: ArrayList<Need>)
    {
        this.needList = needList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeedListViewHolder
    {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_beacon_renewal_need, parent, false)
        return NeedListViewHolder(itemView)
    }

    override fun getItemCount() = needList.size

    override fun onBindViewHolder(holder: NeedListViewHolder, position: Int)
    {
        val item = needList[position]
        holder.bindData(item)
    }
}
