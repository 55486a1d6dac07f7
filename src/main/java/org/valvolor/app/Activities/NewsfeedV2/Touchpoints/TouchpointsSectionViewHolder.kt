/*
 * Supplies the section title and builds the card adapter for the touchpoints section, sizing all
 * cards from the current display width before handing the content and the section listener to a
 * TouchpointsAdapter.
 */
package org.valvolor.app.Activities.NewsfeedV2.Touchpoints

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Touchpoint
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class TouchpointsSectionViewHolder (itemView: View, val listener:TouchpointsAdapter.TouchpointsSectionListener):
        NewsfeedV2ScrollableViewHolder(itemView) {


    override fun getTitle(content: Any): String {
        return context.getString(R.string.newsfeed_v2_touchpoints_subheader)
    }

    override fun getAdapter(content: Any): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        // context must be an Activity, since its window manager supplies the display metrics.
        val displayMetrics = DisplayMetrics()
        (context as (Activity)).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        // The preferred width leaves marginRightInDp of the display uncovered; e.g. a 400dp
        // display gives 310dp, inside the bounds, while a 320dp one gives 230dp and is raised to
        // the 260dp minimum.
        val preferredWidth = widthPixels - convertFromDpToPx(context,
                TouchpointsViewHolder.marginRightInDp)
        //clamp it between min and max
        val itemWidth = getBoundedValue(preferredWidth,  convertFromDpToPx(context,
                TouchpointsViewHolder.minWidthInDp),  convertFromDpToPx(context,
                TouchpointsViewHolder.maxWidthInDp))
        // The cast does not check element types, so content must be a list of Touchpoint.
        return TouchpointsAdapter(content as List<Touchpoint>, context, listener,  itemWidth.toInt())

    }
}
