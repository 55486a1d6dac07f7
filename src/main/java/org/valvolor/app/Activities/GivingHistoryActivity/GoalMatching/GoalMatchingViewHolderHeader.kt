/*
 * Header row for the goal-matching list that puts its own icon text and weight on the shared
 * header icon.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.GoalMatching

import android.content.Context
import android.view.View

import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader

class GoalMatchingViewHolderHeader(itemView: View) : DotConnectorsViewHolderHeader(itemView) {
    override fun bind(context: Context, hasContent: Boolean) {
        super.bind(context, hasContent)

        // Set header icon
        iconView.text = "hands-usd"
        iconView.setFontWeight(1)
    }
}
