/*
 * Supplies the goal actions row of the newsfeed: a section title from string resources and a
 * horizontal adapter of cards whose width is derived from the screen. The adapter is built once
 * and reused on later binds unless the listener asks for a fresh one. So the card width and
 * content list stay as they were when it was built.
 */
package org.valvolor.app.Activities.NewsfeedV2.GoalActions

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class GoalActionsSectionViewHolder(itemView: View, private val listener: GoalActionsAdapter.GoalActionsSectionListener)
    : NewsfeedV2ScrollableViewHolder(itemView) {

    /**
     * Cached adapter, kept across calls to getAdapter so that rebinding does not rebuild the
     * cards.
     */
    var internalAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null

    override fun getAdapter(content: Any): RecyclerView.Adapter<out RecyclerView.ViewHolder> {

        val _internalAdapter = this.internalAdapter
        // A new adapter is made on first use or whenever shouldUpdateInternalAdapter returns true;
        // the content must be a List of GoalAction, since the cast is unchecked.
        if (_internalAdapter == null || listener.shouldUpdateInternalAdapter()) {

            this.internalAdapter = GoalActionsAdapter(content as List<GoalAction>, listener, getItemWidth())
        }

        return this.internalAdapter!!
    }

    override fun getTitle(content: Any): String {

        val goalActionTitle : String = context.getString(R.string.newsfeed_v2_goal_actions_subheader)

        return goalActionTitle
    }

    private fun getItemWidth(): Int {

        val displayMetrics = DisplayMetrics()

        // Requires the holder's context to be an Activity, otherwise this cast throws.
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val deviceWidthInPixels = displayMetrics.widthPixels

        // Example on a 1080px screen at 3x density: value = 1080 - 240 = 840px, lowerBound = 780px,
        // upperBound = 900px.
        val boundedPixels = getBoundedValue(
            value = deviceWidthInPixels -
                    convertFromDpToPx(context, GoalActionsViewHolder.MARGIN_RIGHT_IN_DP),
            lowerBound = convertFromDpToPx(context, GoalActionsViewHolder.MIN_WIDHT_IN_DP),
            upperBound = convertFromDpToPx(context, GoalActionsViewHolder.MAX_WIDHT_IN_DP)
        )

        return boundedPixels.toInt()
    }

    interface GoalSectionViewHolderListener  {
        fun shouldUpdateInternalAdapter(): Boolean
        fun updateInternalElementPosition(): Int
    }

}
