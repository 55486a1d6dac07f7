/*
 * A holder for the header icon row. Its only bound state is whether the vertical line below the
 * icon is visible.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.R

open class DotConnectorsViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected var iconView: IconTextView = itemView.findViewById(R.id.dot_connectors_icon)
    protected var lineView: View = itemView.findViewById(R.id.dot_connectors_vertical_line)

    open fun bind(context: Context, hasContent: Boolean) {
        // INVISIBLE rather than GONE keeps the space the line takes up in the layout.
        lineView.visibility = if (hasContent) View.VISIBLE else View.INVISIBLE
    }

}
