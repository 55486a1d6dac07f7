/*
 * Holds one row of the join-team list and fills it from a Triple. The first element goes into the
 * icon view as text, the second is the header, and the third is a string resource id resolved
 * through the item view's context.
 */
package org.valvolor.app.Activities.JoinTeamOverlayActivity

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_join_team.view.*

class JoinTeamViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    val context: Context

    init {
        context = itemView.context
    }

    fun bind(content: Triple<String, String, Int>) {
        val iconIdentifier = content.first
        val header = content.second
        val description = content.third

        containerView.joinTeamSubIcon.text = iconIdentifier
        containerView.joinTeamSubHeader.text = header
        containerView.joinTeamSubDescription.text = context.getString(description)
    }
}
