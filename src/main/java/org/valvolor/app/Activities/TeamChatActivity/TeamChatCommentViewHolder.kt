/*
 * Fills one comment row. It sets the card colour from the parent message's type, then the sender's
 * name, the formatted date and the message text, looking each view up by id on every bind.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class TeamChatCommentViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer{

    /**
     * This is read again on every access, so it always reflects the current item view's context.
     */
    val context:Context
        get() = itemView.context

    fun bind(comment:TeamMessage,parentMessageType:String?){

        val commentCard=containerView.findViewById<CardView>(R.id.commentCard)

        // Only the exact type "NonprofitTeamMessage" gives a white card. A null type or any other
        // type gives the regular comment colour.
        val colorString=if(parentMessageType=="NonprofitTeamMessage") R.color.white else R.color.regular_comment

        commentCard.setCardBackgroundColor(context.resources.getColor(colorString))

        // Shown when there is no sender or the sender has no displayName.
        containerView.findViewById<TextViewWithTypeface>(R.id.commentNameLabel).text=
            comment.sender?.displayName ?: "A samaritan"
        // Reuses the post view holder's date formatter, so comments and posts format dates the
        // same way.
        containerView.findViewById<TextViewWithTypeface>(R.id.commentDateLabel).text=
            TeamChatPostViewHolder.getDateFormatted(comment.date!!)
        containerView.findViewById<TextViewWithTypeface>(R.id.commentMessageLabel).text=
            comment.message
    }

}
