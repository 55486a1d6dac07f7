/*
 * Feeds a RecyclerView from the localBeaconHolders list. Each new row inflates
 * view_holder_local_beaconholder, and binding passes the holder at that position to bindData. The
 * list is a public var, so replacing or changing it shows on screen only after the adapter is
 * notified.
 */
package org.valvolor.app.Activities.CommunityActivity.LocalBeaconHoldersLayout

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R

class LocalBeaconHoldersAdapter(
    var localBeaconHolders: ArrayList<BeaconHolder>
) : RecyclerView.Adapter<LocalBeaconHolderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalBeaconHolderViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_local_beaconholder, parent, false)
        return LocalBeaconHolderViewHolder(view)
    }

    override fun getItemCount() = localBeaconHolders.size

    override fun onBindViewHolder(holder: LocalBeaconHolderViewHolder, position: Int) {
        val beaconHolder = localBeaconHolders[position]
        holder.bindData(beaconHolder)
    }
}
