/*
 * Holds the rows for a list of followed holders and supplies them to the hooks of the shared
 * DotConnectorsAdapter base. After construction, index 0 of the backing list is a header element.
 * setFollowedHolders rebuilds the list from scratch each time. Given null, it appends a single
 * loading element. Otherwise it appends one content element per holder. The list-reading overrides
 * (getItem, getItemCount, isItemLast and adapterHasContent) all read that same list.
 * setFollowedHolders does not notify observers, so the caller must call notifyDataSetChanged after
 * it.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.Following

import android.view.View
import org.valvolor.api.Models.FollowedHolder
import org.valvolor.app.Activities.GivingHistoryActivity.Content
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsAdapter
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader
import org.valvolor.app.Activities.GivingHistoryActivity.ItemType
import org.valvolor.app.R

class FollowingAdapter(followedHolders: List<FollowedHolder>?, private val viewHolderListener: FollowingViewHolder.FollowingViewHolderListener) :
    DotConnectorsAdapter<FollowingViewHolder, FollowedHolder>(R.layout.view_holder_engagement_history_following) {

    private var followedHolders = mutableListOf<Content<FollowedHolder>>()

    init {
        this.setFollowedHolders(followedHolders)
    }

    fun setFollowedHolders(followedHolders: List<FollowedHolder>?) {
        this.followedHolders = mutableListOf(Content.createHeaderElement())
        if (followedHolders == null) {
            showLoadingIcon()
        } else {
            hideLoadingIcon()
            followedHolders.forEach { followedHolder ->
                this.followedHolders.add(Content.createContentElement(followedHolder))
            }
        }
    }

    private fun showLoadingIcon() {
        // Checks the last element so repeated calls never stack more than one loading element.
        if (followedHolders.last().type != ItemType.LOADING_ICON) {
            followedHolders.add(followedHolders.size, Content.createLoadingElement())
        }
    }

    private fun hideLoadingIcon() {
        if (followedHolders.last().type == ItemType.LOADING_ICON) {
            followedHolders.removeAt(followedHolders.size-1)
        }
    }

    override fun getItem(index: Int): Content<FollowedHolder> {
        return this.followedHolders[index]
    }

    override fun createHolder(itemView: View): DotConnectorsViewHolderContent<FollowedHolder> {
        return FollowingViewHolder(itemView, this.viewHolderListener)
    }

    override fun createHolderForHeader(itemView: View): DotConnectorsViewHolderHeader {
        return FollowingViewHolderHeader(itemView)
    }

    override fun adapterHasContent(): Boolean {
        // Index 0 is the header, so this looks at index 1. For example, [header] or [header,
        // loading] gives false, and [header, holder] gives true.
        return followedHolders.size >= 2 && followedHolders[1].type != ItemType.LOADING_ICON
    }

    override fun isItemLast(position: Int): Boolean {
        return position == this.followedHolders.size - 1
    }

    override fun getItemCount(): Int {
        return followedHolders.size
    }
}
