/*
 * Header for the monthly-giving section. It runs the shared header binding first, so the icon text
 * and font weight set afterwards replace whatever the base class applied.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.MonthlyGiving

import android.content.Context
import android.view.View

import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader

class MonthlyGivingViewHolderHeader(itemView: View)
    : DotConnectorsViewHolderHeader(itemView) {

    override fun bind(context: Context, hasContent: Boolean) {
        super.bind(context, hasContent)

        iconView.text = "redo"
        iconView.setFontWeight(1)
    }
}
