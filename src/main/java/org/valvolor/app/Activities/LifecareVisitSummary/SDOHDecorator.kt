/*
 * Adds a top and a bottom margin, given in dp, around each list item and draws nothing; the first
 * item gets no top margin.
 */
package org.valvolor.app.Activities.LifecareVisitSummary

import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SDOHDecorator(private val topMargin: Float, private val bottomMargin: Float)
    : RecyclerView.ItemDecoration()
{

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val topInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, topMargin, parent.context.resources.displayMetrics
        ).toInt()
        outRect.bottom = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, bottomMargin, parent.context.resources.displayMetrics
        ).toInt()

        // Example: a 4dp top margin at density 3.0 gives 12px, truncated by toInt, above item 1
        // onward.
        outRect.top = if (parent.getChildAdapterPosition(view) > 0) topInPixels else 0
    }
}
