/*
 * Holds the rows of the nearby-sightings list for a dot-connector style RecyclerView: a header row
 * first, then one content row per sighting, or a trailing loading row while the sightings are
 * still null. setSightingHistory rebuilds the whole list, and the caller must notify the view
 * afterwards. The base adapter reads rows through getItem, getItemCount and isItemLast, and builds
 * holders through the two create methods.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications

import android.view.View

import org.valvolor.api.Models.SightingHistoryResponseElement
import org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications.NearbyNotificationsViewHolder.NearbyNotificationsViewHolderListener
import org.valvolor.app.Activities.GivingHistoryActivity.Content
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsAdapter
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader
import org.valvolor.app.Activities.GivingHistoryActivity.ItemType
import org.valvolor.app.R

class NearbyNotificationsAdapter(
        sightings: List<SightingHistoryResponseElement>?,
        private val viewHolderListener: NearbyNotificationsViewHolderListener
) : DotConnectorsAdapter<NearbyNotificationsViewHolder, SightingHistoryResponseElement>(R.layout.view_holder_engagement_history_nearby) {

    /**
     * Index 0 is the header once setSightingHistory has run, and the constructor runs it, so the
     * list is never empty afterwards.
     */
    private var sightingHistory: MutableList<Content<SightingHistoryResponseElement>> = mutableListOf()

    init {
        setSightingHistory(sightings)
    }

    /**
     * For null the result is [header, loading]; for two sightings it is [header, content,
     * content]; for an empty list it is only [header]. The hideLoadingIcon call here never removes
     * anything, since the fresh list ends with the header.
     */
    fun setSightingHistory(sightings: List<SightingHistoryResponseElement>?) {
        sightingHistory = mutableListOf(Content.createHeaderElement())
        when (sightings) {
            null -> showLoadingIcon()
            else -> {
                hideLoadingIcon()
                for (element in sightings) {
                    sightingHistory.add(Content.createContentElement(element))
                }
            }
        }
    }

    /**
     * Appends only when the last row is not already a loading row, so repeated calls add at most
     * one spinner.
     */
    fun showLoadingIcon() {
        if (sightingHistory.isEmpty()
                || sightingHistory.last().type != ItemType.LOADING_ICON) {
            sightingHistory.add(sightingHistory.size, Content.createLoadingElement())
        }
    }

    /**
     * Relies on the list being non-empty, which the header row keeps true.
     */
    fun hideLoadingIcon() {
        if (sightingHistory.last().type == ItemType.LOADING_ICON) {
            sightingHistory.removeAt(sightingHistory.size - 1)
        }
    }

    override fun getItem(index: Int): Content<SightingHistoryResponseElement> {
        return sightingHistory[index]
    }

    override fun createHolder(itemView: View): DotConnectorsViewHolderContent<SightingHistoryResponseElement> {
        return NearbyNotificationsViewHolder(itemView, viewHolderListener)
    }

    override fun createHolderForHeader(itemView: View): DotConnectorsViewHolderHeader {
        return NearbyNotificationsViewHolderHeader(itemView)
    }

    /**
     * True only when a real row follows the header, so [header, loading] and [header] both give
     * false.
     */
    override fun adapterHasContent(): Boolean {
        return sightingHistory.size >= 2 && sightingHistory[1].type != ItemType.LOADING_ICON
    }

    override fun isItemLast(position: Int): Boolean {
        return position == sightingHistory.size - 1
    }

    override fun getItemCount(): Int {
        return sightingHistory.size
    }

}
