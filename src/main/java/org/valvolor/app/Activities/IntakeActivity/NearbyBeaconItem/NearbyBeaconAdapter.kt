/*
 * Feeds a list of NearbyBeacon entries into a RecyclerView. It inflates one
 * view_holder_nearby_beacon row per entry and lets each NearbyBeaconViewHolder draw its entry and
 * report clicks to the listener given at construction.
 */
package org.valvolor.app.Activities.IntakeActivity.NearbyBeaconItem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.R

class NearbyBeaconAdapter(var beaconList: ArrayList<NearbyBeacon>, val listener : NearbyBeaconViewHolder.BeaconSelectedListener): RecyclerView.Adapter<NearbyBeaconViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearbyBeaconViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_nearby_beacon, parent, false)

        // The inflated row is used both as the RecyclerView item view and as the container that
        // the synthetic view lookups search.
        return NearbyBeaconViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int {
        return beaconList.size
    }

    override fun onBindViewHolder(holder: NearbyBeaconViewHolder, position: Int) {
        val beacon = beaconList[position]
        holder.bindData(beacon)
    }

}
