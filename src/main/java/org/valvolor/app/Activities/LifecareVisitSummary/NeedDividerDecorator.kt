/*
 * Extends DividerItemDecoration only to add vertical spacing between list items, drawing no
 * divider line. Margins are given in dp through the constructors and converted to pixels against
 * the parent's display metrics each time offsets are requested.
 */
package org.valvolor.app.Activities.LifecareVisitSummary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class NeedDividerDecorator: DividerItemDecoration
{
    constructor(context: Context, orientation: Int) : super(context, orientation)

    constructor(context: Context, orientation: Int, topAndBottomMarginAsDPs: Float)
            : this(context, orientation) {
        topMargin = topAndBottomMarginAsDPs
        bottomMargin = topAndBottomMarginAsDPs
    }

    constructor(
        context: Context,
        orientation: Int,
        topMarginAsDPs: Float,
        bottomMarginAsDPs: Float
    ) : this(context, orientation) {
        topMargin = topMarginAsDPs
        bottomMargin = bottomMarginAsDPs
    }

    // Property initialisers run before the secondary constructor bodies, so the margins assigned
    // there are not reset to zero.
    private var topMargin: Float = 0f
    private var bottomMargin: Float = 0f

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Left and right keep what the superclass set; top and bottom are replaced below.
        super.getItemOffsets(outRect, view, parent, state)

        val topInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, topMargin, parent.context.resources.displayMetrics
        ).toInt()
        outRect.bottom = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, bottomMargin, parent.context.resources.displayMetrics
        ).toInt()

        // The item at position 0 gets no top offset, and so does a view whose adapter position is
        // NO_POSITION (-1). Example: 8dp at density 2.0 gives 16px above every later item.
        outRect.top = if (parent.getChildAdapterPosition(view) > 0) topInPixels else 0
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // No divider is drawn; only the item offsets are applied
    }
}
