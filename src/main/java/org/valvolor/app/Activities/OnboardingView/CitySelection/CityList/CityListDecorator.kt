/*
 * Adds a 10dp gap above every RecyclerView row except the first, converting dp to pixels with the
 * parent's display metrics.
 */
package org.valvolor.app.Activities.OnboardingView.CitySelection.CityList

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CityListDecorator() : RecyclerView.ItemDecoration() {
    val topMargin = 10f
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        var topOffset = 0
        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, so such views
        // also get no gap.
        if (parent.getChildAdapterPosition(view) > 0) { //apply to all cells except the first row
            // At a density of 2.0, 10dp becomes 20px, and toInt drops any fraction.
            topOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin, parent.context.resources.displayMetrics).toInt()

        }

        outRect.top = topOffset
    }


}
