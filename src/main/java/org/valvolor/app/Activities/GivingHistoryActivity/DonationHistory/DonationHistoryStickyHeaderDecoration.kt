package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the topmost visible item pinned to the top of the list. When the next
 * header scrolls up against it, the pinned header is pushed up out of the way.
 */
class DonationHistoryStickyHeaderDecoration(private val headerContainer: HeaderContainer) : RecyclerView.ItemDecoration() {

    interface HeaderContainer {
        fun getHeaderPositionForItem(itemPosition: Int): Int
        fun getHeaderLayout(headerPosition: Int): Int
        fun bindHeaderData(header: View, headerPosition: Int)
        fun isHeader(itemPosition: Int): Boolean
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerPosition = headerContainer.getHeaderPositionForItem(topChildPosition)
        if (headerPosition == RecyclerView.NO_POSITION) return

        val header = getHeaderView(headerPosition, parent)
        val contactPoint = header.bottom
        val childInContact = getChildInContact(parent, contactPoint)

        canvas.save()
        // A following header that touches the pinned one pushes it up by the overlap.
        if (childInContact != null && childInContact != topChild) {
            val childPosition = parent.getChildAdapterPosition(childInContact)
            if (childPosition != RecyclerView.NO_POSITION && headerContainer.isHeader(childPosition)) {
                canvas.translate(0f, (childInContact.top - header.height).toFloat())
            }
        }
        header.draw(canvas)
        canvas.restore()
    }

    private fun getHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val header = LayoutInflater.from(parent.context)
            .inflate(headerContainer.getHeaderLayout(headerPosition), parent, false)
        headerContainer.bindHeaderData(header, headerPosition)
        fixLayoutSize(parent, header)
        return header
    }

    // Measures and lays out the detached header at the list's width.
    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        view.measure(childWidth, childHeight)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom > contactPoint && child.top <= contactPoint) return child
        }
        return null
    }
}
