package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalList

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves scrollGap pixels below every goal row except the last of itemCount rows. A new
 * decorator is built whenever the row count changes.
 */
class GoalListDecorator(private val scrollGap: Int, private val itemCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        outRect.bottom = if (itemPosition != RecyclerView.NO_POSITION && itemPosition < itemCount - 1) scrollGap else 0
    }
}
