/*
 * Holds the loading-indicator row; its bind has nothing to fill in.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DonationHistoryViewHolderLoadingIcon(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(context: Context) {}
}
