/*
 * Binds a list of TeamMessage comments to RecyclerView rows. The list can be capped to its first
 * few entries, and every row gets the parent message's type so it can pick its card colour.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.R

/**
 * A commentCountLimit of zero or below, including the default -1, means no cap.
 */
class TeamChatCommentAdapter(private val comments : List<TeamMessage>,private val commentCountLimit:Int=-1,private val parentMessageType:String?) : RecyclerView.Adapter<TeamChatCommentViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamChatCommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_team_chat_comment,parent,false)
        return TeamChatCommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, a limit of 3 with 5 comments shows 3 rows, while 2 comments show 2 rows.
        if(commentCountLimit>0 && comments.size>=commentCountLimit)
            return commentCountLimit
        return comments.size
    }

    override fun onBindViewHolder(holder: TeamChatCommentViewHolder, position: Int) {
        // The position never goes past the list size, because getItemCount caps it.
        holder.bind(comment = comments[position],parentMessageType = parentMessageType)
    }


}
