package org.valvolor.app.Activities.CommonUI

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds margins between list items, leaving none before the first and after the last item.
 */
class MarginSeparationDecorator(
    previousMargin: Int,
    nextMargin: Int,
    orientation: String = MarginSeparationDecorator.VERTICAL
): RecyclerView.ItemDecoration() {

    private val previousMargin = previousMargin;
    private val nextMargin = nextMargin;
    private val orientation = orientation;

    companion object {
        const val HORIZONTAL = "HORIZONTAL";
        const val VERTICAL = "VERTICAL";
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Throws if the RecyclerView has no adapter when offsets are computed.
        val itemCount = parent.adapter!!.itemCount;
        // A view with no adapter position (-1) matches neither end, so it gets both margins.
        val itemPosition = parent.getChildAdapterPosition(view); // item position

        // Any value other than HORIZONTAL, including unknown strings, is laid out vertically. With
        // 3 items and margins 8/8, the gaps are 0/8, 8/8 and 8/0.
        when(orientation) {
            "HORIZONTAL" -> {
                outRect.left = if (itemPosition == 0) 0 else previousMargin
                outRect.right = if (itemPosition != (itemCount - 1)) nextMargin else 0; // we do not want right margin for last row item
            }
            else -> {
                outRect.top = if (itemPosition == 0) 0 else previousMargin
                outRect.bottom = if (itemPosition != (itemCount - 1)) nextMargin else 0; // we do not want bottom margin for last row item
            }
        }

    }

}
