/*
 * Backs a RecyclerView with a mutable list of holder history items and binds each one through
 * BeaconHolderHistoryItemViewHolder. An optional click listener, given at construction, is passed
 * to every bound holder.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R

class BeaconHolderHistoryItemAdapter : RecyclerView.Adapter<BeaconHolderHistoryItemViewHolder> {

    var list: MutableList<BeaconHolder.HistoryItem> = mutableListOf()
    var itemListener: BeaconHolderHistoryItemViewHolder.OnHistoryItemClickListener? = null

    constructor()

    constructor(listener: BeaconHolderHistoryItemViewHolder.OnHistoryItemClickListener) {
        itemListener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeaconHolderHistoryItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_redemption_timeline_item, parent, false)
        // The inflated view serves as both itemView and containerView for the synthetic view
        // lookups.
        return BeaconHolderHistoryItemViewHolder(view, view)
    }

    override fun onBindViewHolder(historyItemViewHolder: BeaconHolderHistoryItemViewHolder, position: Int) {
        historyItemViewHolder.setHistoryItem(list[position])
        // The listener is set again on every bind because holders are recycled; a null listener
        // hides the row's button.
        historyItemViewHolder.setItemClickListener(itemListener)

    }

    override fun getItemCount(): Int = list.size

    /**
     * Neither addItem nor clearList notifies the RecyclerView, so the caller must call a notify
     * method for the change to show.
     */
    fun addItem(item: BeaconHolder.HistoryItem) {
        list.add(item)
    }

    fun clearList() {
        list.clear()
    }
}
