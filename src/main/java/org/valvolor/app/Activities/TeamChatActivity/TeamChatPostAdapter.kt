/*
 * Feeds a RecyclerView with one post row per TeamMessage. It inflates view_holder_team_chat_post
 * for each holder and leaves filling the row to the holder's bind.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.R

class TeamChatPostAdapter(
    var teamMessages: List<TeamMessage>,
    private val listener: TeamChatPostViewHolder.TeamChatPostViewHolderListener,
    private val activity: Activity
): RecyclerView.Adapter<TeamChatPostViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamChatPostViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_team_chat_post, parent, false)
        // Every holder gets the same listener instance given to the adapter.
        return TeamChatPostViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        // The count comes straight from teamMessages, which is a public var, so the list can be
        // swapped from outside.
        return teamMessages.size
    }

    override fun onBindViewHolder(holder: TeamChatPostViewHolder, position: Int) {
        holder.bind(teamMessages[position], 2, activity)
    }
}
