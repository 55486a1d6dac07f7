/*
 * A RecyclerView that, while shouldResize is on, grows its own height by 10 dp whenever an
 * attached child's height plus its top and bottom margins reaches the list's current height. It
 * grows by one step per qualifying attach, not to the size the child needs.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class DynamicHeightRecyclerView : RecyclerView {

    /**
     * Off by default, so the list never grows until a caller sets this to true.
     */
    var shouldResize = false
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    // Grows the list when an attached child, including its margins, no longer fits
    override fun onChildAttachedToWindow(child: View) {
        val viewHeight = child.height + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // With a 300 px list, a 280 px child with 10 px margins above and below totals 300, which
        // triggers growth. Children with zero height have not been laid out and are skipped.
        if (shouldResize && height <= (viewHeight) && child.height != 0) {
            Log.d("CUSTOM_RV", "Increasing by 10 dp")
            // Converts 10 dp to pixels for the screen's density; at a density of 2.0 this is 20
            // px.
            val pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
            val newHeight = this.height + pixels
            // Keeps the current width but replaces the params with LinearLayout ones, so this
            // suits a LinearLayout parent.
            this.layoutParams = LinearLayout.LayoutParams(this.layoutParams.width, newHeight)
        }
    }

}
