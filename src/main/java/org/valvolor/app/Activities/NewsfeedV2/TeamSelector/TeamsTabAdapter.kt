/*
 * Shows one tab button for each team wrapper. Every holder gets the same listener, so taps reach
 * the adapter's owner. Assigning a new content list does not refresh the view by itself;
 * RecyclerView still has to be notified.
 */
package org.valvolor.app.Activities.NewsfeedV2.TeamSelector

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolderWrapperForTabs
import org.valvolor.app.R

class TeamsTabAdapter (var content: List<BeaconHolderWrapperForTabs>, val listner: TeamsTabViewHolder.TeamsTabViewHolderListener) : RecyclerView.Adapter<TeamsTabViewHolder> ()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamsTabViewHolder {
        return TeamsTabViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_teams_tab, parent, false),
                                listner)
    }

    override fun onBindViewHolder(holder: TeamsTabViewHolder, position: Int) {
        holder.bind(content[position])
    }

    override fun getItemCount(): Int {
        return content.count()
    }


}
