/*
 * Header row of the nearby list: it runs the base header binding, then sets the icon view's text
 * and font weight.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications

import android.content.Context
import android.view.View

import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader

class NearbyNotificationsViewHolderHeader(itemView: View) : DotConnectorsViewHolderHeader(itemView) {

    override fun bind(context: Context, hasContent: Boolean) {
        super.bind(context, hasContent)
        iconView.text = "user-friends"
        iconView.setFontWeight(1)
    }

}
