/*
 * A holder for the loading icon row. bind sets nothing, so the row shows its inflated layout
 * unchanged.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DotConnectorsViewHolderLoadingIcon(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(context: Context) {
    }

}
