/*
 * Header row for the following list. After the base binding it sets its icon text to "handshake"
 * and the icon's font weight to 1.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.Following

import android.content.Context
import android.view.View

import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader

class FollowingViewHolderHeader(itemView: View) : DotConnectorsViewHolderHeader(itemView) {

    override fun bind(context: Context, hasContent: Boolean) {
        super.bind(context, hasContent)
        this.iconView.text = "handshake"
        this.iconView.setFontWeight(1)
    }
}
