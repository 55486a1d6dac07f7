/*
 * Callbacks that view holders use to report clicks and setup results along with the item and its
 * position, and to ask the host to scroll, supply suggestion strings and give a name.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.view.View

import org.valvolor.api.Models.Achievable

interface AchievableViewHolderListener {
    fun onAchievableItemClick(achievable: Achievable, position: Int)
    fun onAchievableSetupFinished(achievable: Achievable, position: Int)
    fun onAchievableSetupCanceled(achievable: Achievable, position: Int)

    fun onViewHolderBindToView(viewHolder: AchievableViewHolder)

    fun scrollToView(v: View)

    fun getAchievableSuggestions(achievable: Achievable): ArrayList<String>

    fun getBeaconHolderName(): String
}
