/*
 * Supplies a RecyclerView with four fixed rows, each a Triple of icon identifier, header text and
 * a string resource id for the description. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder hands the Triple at each position to JoinTeamViewHolder.bind. The list lives in
 * the companion object, so every adapter instance shows the same rows in the same order.
 */
package org.valvolor.app.Activities.JoinTeamOverlayActivity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R

class JoinTeamAdapter : RecyclerView.Adapter<JoinTeamViewHolder>() {

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: JoinTeamViewHolder, position: Int) =
        holder.bind(data[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JoinTeamViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_holder_join_team, parent, false
        )

        return JoinTeamViewHolder(view)
    }

    companion object {

        val NEEDS_ITEM = Triple(
            "medkit",
            "Needs",
            R.string.join_team_overlay_needs_description
        )

        private val GOALS_ITEM = Triple(
            "chart-line",
            "Goals",
            R.string.join_team_overlay_goals_description
        )

        private val ENCOURAGING_MESSAGES_ITEM = Triple(
            "sync",
            "Encouraging Messages",
            R.string.join_team_overlay_encouraging_messages_description
        )

        private val KEEPING_UP_TO_DATE_ITEM = Triple(
            "comment-alt-smile",
            "Keeping Up-to-Date",
            R.string.join_team_overlay_keeping_up_to_date_description
        )

        /**
         * List order is display order, and getItemCount reads this list's size, so adding a Triple
         * here adds a row.
         */
        private val data = arrayListOf(
            NEEDS_ITEM, GOALS_ITEM, ENCOURAGING_MESSAGES_ITEM, KEEPING_UP_TO_DATE_ITEM
        )
    }
}
