/*
 * Serves as the base for newsfeed rows that show a header over a horizontally scrolling nested
 * list. The row views are looked up once in the constructor. On each bind, a subclass supplies the
 * title from the full pair and the adapter from the payload alone. The companion holds a
 * dp-to-pixel conversion and a clamp helper.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.NewsfeedCategory
import org.valvolor.merchant.R

abstract class NewsfeedV2ScrollableViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    var header: TextView = itemView.findViewById(R.id.newsfeed_v2_content_subheader)
    var recyclerView: RecyclerView = itemView.findViewById(R.id.newsfeed_v2_secondary_recyclerview)
    /**
     * The adapter is set only by bind, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: RecyclerView.Adapter<*>
    var context: Context = itemView.context
    var layout: ConstraintLayout = itemView.findViewById(org.valvolor.app.R.id.categoryRecyclerViewLayout)

    /**
     * Receives the whole category-payload pair, whereas getAdapter receives only the payload.
     */
    abstract fun getTitle(content: Any): String

    abstract fun getAdapter(content: Any): RecyclerView.Adapter<*>

    /**
     * Each bind creates a fresh adapter and layout manager, so a recycled holder keeps nothing
     * from the section it showed before.
     */
    open fun bind(content: Pair<NewsfeedCategory, Any>) {
        header.text = getTitle(content)
        adapter = getAdapter(content.second)

        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(context)

        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // With auto-measure off, the nested list's size comes from its own layout constraints
        // instead of from measuring its children.
        layoutManager.isAutoMeasureEnabled = false

        recyclerView.layoutManager = layoutManager
    }

    companion object {
        /**
         * Converts a measurement in density-independent pixels (dp)
         * into equivalent pixels (px).
         * @param dp measurement in dp units
         * @param context current context
         * @return measurement value in pixels
         */
        fun convertFromDpToPx(context: Context, dp: Float): Float {
            // Multiplies dp by the display density, so 8 dp on a density-2.0 screen gives 16 px.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            )
        }

        /**
         * Clamps the value into the bounds: 5 with bounds 0 and 3 gives 3, and -1 gives 0. The
         * lower bound is checked first.
         */
        fun getBoundedValue(value: Float, lowerBound: Float, upperBound: Float): Float {
            var finalValue = value
            if (value < lowerBound) {
                finalValue = lowerBound
            } else if (value > upperBound) {
                finalValue = upperBound
            }
            return finalValue
        }
    }
}
