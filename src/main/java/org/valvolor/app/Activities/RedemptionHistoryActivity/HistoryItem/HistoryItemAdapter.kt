/*
 * Feeds a list of redemption history records into a RecyclerView: each row inflates the history
 * layout, and binding hands the record at that position to the row's view holder. Every holder
 * shares the one reorder listener given to the adapter.
 */
package org.valvolor.app.Activities.RedemptionHistoryActivity.HistoryItem

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.RedemptionHistoryItem
import org.valvolor.app.R

class HistoryItemAdapter(var historyItemList : ArrayList<RedemptionHistoryItem>, private val historyListener : HistoryItemViewHolder.HistoryViewHolderListener)
    : RecyclerView.Adapter<HistoryItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : HistoryItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView; the parent
        // only supplies the layout params.
        val view = inflater.inflate(R.layout.view_holder_redemption_history, parent, false)
        return HistoryItemViewHolder(historyListener, view)
    }

    override fun getItemCount() : Int {
        return historyItemList.size
    }

    override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {
        holder.bindData(historyItemList[position])
    }

}
