/*
 * Feeds a list of timeline items to a RecyclerView. Each row is inflated from one layout, and
 * binding passes the item at that position, together with the shared listener, to the view holder.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.view.LayoutInflater
import android.view.ViewGroup

import org.valvolor.api.Models.TimelineItem
import org.valvolor.app.R

class ProfileTimelineAdapter(
    var timeline: List<TimelineItem>,
    val listner: ProfileUpdatesFragment.OnUpdateInteractionListener
) : androidx.recyclerview.widget.RecyclerView.Adapter<TimelineItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineItemViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_donation_timeline_item, parent, false)
            .let {
                // The inflated row is passed as both constructor arguments.
                TimelineItemViewHolder(it, it)
            }
    }

    override fun getItemCount(): Int {
        // timeline is a var, so after replacing it the caller must notify the adapter for the rows
        // to refresh.
        return this.timeline.size
    }

    override fun onBindViewHolder(holder: TimelineItemViewHolder, position: Int) {
        holder.bind(timeline[position], listner)
    }
}
