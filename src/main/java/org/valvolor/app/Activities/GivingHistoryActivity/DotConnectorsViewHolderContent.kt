/*
 * A base holder for a content row in a timeline of dots joined by a vertical line. bind always
 * pins the line to the top of the row and chooses where it ends. Subclasses add their own
 * contentView.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.R

abstract class DotConnectorsViewHolderContent<ContentType>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var layout: ConstraintLayout = itemView.findViewById(R.id.dot_connectors_layout)
    var lineView: View = itemView.findViewById(R.id.dot_connectors_vertical_line)
    var dotView: View = itemView.findViewById(R.id.dot_connectors_side_dot)
    abstract var contentView: View

    open fun bind(context: Context, item: ContentType, isLast: Boolean) {
        // Cloning the current constraints keeps all other constraints in the layout; only the
        // line's top and bottom are replaced. Holders are recycled, so an override that skips this
        // call keeps whatever line ending the last bind set.
        val set = ConstraintSet()
        set.clone(layout)
        set.connect(lineView.id, TOP, layout.id, TOP)
        // The last item's line ends at its dot instead of running to the bottom
        if(isLast) {
            set.connect(lineView.id, BOTTOM, dotView.id, TOP)
        } else {
            set.connect(lineView.id, BOTTOM, layout.id, BOTTOM)
        }
        set.applyTo(layout)
    }
}
