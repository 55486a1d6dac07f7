/*
 * Draws one team selector tab. The label comes from the beacon holder's first name, and the
 * colours show whether the wrapper's isClicked flag is set. A tap is reported with the beacon
 * holder and the holder's position. Selection lives in the wrappers and is read only at bind time,
 * so the colours change only when the item is bound again. The two background methods use the same
 * drawable resource but colour it in different ways.
 */
package org.valvolor.app.Activities.NewsfeedV2.TeamSelector

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_teams_tab.view.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.BeaconHolderWrapperForTabs
import org.valvolor.app.R

class TeamsTabViewHolder(itemView: View, val listener: TeamsTabViewHolderListener) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    interface TeamsTabViewHolderListener {
        fun openTeam(beaconHolder: BeaconHolder, position: Int)
    }

    override val containerView: View
        get() = itemView

    private val context: Context = itemView.context

    fun bind(beaconHolderWrapper: BeaconHolderWrapperForTabs){

        // Example: firstName "maria" gives "Team Maria".
        containerView.teamSelectorButton.text = "Team ${beaconHolderWrapper.beaconHolder.firstName.capitalize()}"

        // This beacon id marks the community-wide entry rather than a single team
        if (beaconHolderWrapper.beaconHolder.beaconId == "-99999") {
            // The community entry overwrites the team label, so "maria" shows as "Maria
            // Community".
            containerView.teamSelectorButton.text = "${beaconHolderWrapper.beaconHolder.firstName.capitalize()} Community"
        }

        // A null isClicked counts as not selected.
        if (beaconHolderWrapper.isClicked == true) {
            selectedBg()
        } else {

            defaultBg()
        }

        containerView.teamSelectorButton.setOnClickListener {
            // position is read when the tap happens, not captured at bind time.
            listener.openTeam(beaconHolderWrapper.beaconHolder, position)

        }

    }

    /**
     * Unselected look: the button background is tinted gray6 and the text is purple.
     */
    fun defaultBg() {
        val drawable = AppCompatResources.getDrawable(context, R.drawable.round_purple20_action_button)
        val wrappedDrawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrappedDrawable, context.resources.getColor(R.color.gray6))
        containerView.teamSelectorButton.background = wrappedDrawable
        containerView.teamSelectorButton.setTextColor(context.resources.getColor(R.color.team_message_purple))

    }

    fun selectedBg() {
        val drawable = ContextCompat.getDrawable(context, R.drawable.round_purple20_action_button)
        // mutate gives this view its own drawable state, so the purple filter does not spread to
        // other views that use the same resource.
        val wrappedDrawable = drawable!!.mutate()
        wrappedDrawable.setColorFilter(
            PorterDuffColorFilter(context.resources.getColor(R.color.purple20), PorterDuff.Mode.SRC_IN))
        containerView.teamSelectorButton.background = wrappedDrawable
        containerView.teamSelectorButton.setTextColor(context.resources.getColor(R.color.white))
    }

}
