/*
 * Feeds BeaconHolder items into SearchResultsViewHolder rows and passes the same listener to every
 * holder, so taps from all rows reach one callback. Each row is inflated from
 * view_holder_local_beaconholder and filled by the holder's bind.
 */
package org.valvolor.app.Activities.NewsfeedV2.BeaconHolders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R

class SearchResultsAdapter(var beaconHoldersList: List<BeaconHolder>,
                           val listener: SearchResultsViewHolder.BeaconHoldersViewHolderListener
): RecyclerView.Adapter<SearchResultsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_local_beaconholder, parent, false)
        return SearchResultsViewHolder(view, listener)
    }

    override fun getItemCount() = beaconHoldersList.size

    override fun onBindViewHolder(holder: SearchResultsViewHolder, position: Int) {
        // Rebinding also reattaches the click listener for the current item.
        holder.bind(beaconHoldersList[position])
    }
}
