/*
 * Shows one row per Need in activeNeeds: onCreateViewHolder inflates item_needs into a
 * ProfileNeedsItemHolder sharing the adapter's listener, and onBindViewHolder hands each holder
 * its need plus first/last flags.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Need
import org.valvolor.app.R

class ProfileNeedsAdapter(
    var activeNeeds: List<Need>,
    var context: Context?,
    var profile: BeaconHolder,
    var listener: ProfileNeedsItemHolder.ProfileNeedsItemHolderListener?
) :
    RecyclerView.Adapter<ProfileNeedsItemHolder>() {

    override fun onBindViewHolder(holder: ProfileNeedsItemHolder, position: Int) {
        // The flags mark the first and last rows; with a single need both are true.
        holder.bind(
            activeNeeds[position], position == 0, position == itemCount - 1
        )
    }

    override fun getItemCount(): Int {
        return activeNeeds.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileNeedsItemHolder {
        // Every holder gets the same listener reference, which may be null.
        return ProfileNeedsItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_needs, parent, false),
            listener
        )
    }
}
