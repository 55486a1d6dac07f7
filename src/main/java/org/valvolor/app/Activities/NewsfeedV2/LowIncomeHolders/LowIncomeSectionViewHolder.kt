/*
 * Low-income holders section of the newsfeed. It returns a localized subheader and a
 * LowIncomeAdapter over the content list. A single card size, shared by every card, is computed
 * from the screen width and the dp limits kept in LowIncomeViewHolder.
 */
package org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class LowIncomeSectionViewHolder(itemView: View, private val viewHolderListener: LowIncomeViewHolder.LowIncomeViewHolderListener) : NewsfeedV2ScrollableViewHolder(itemView) {

    override fun getAdapter(content: Any): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return LowIncomeAdapter(content as List<BeaconHolder>, context, getItemDimensions(), viewHolderListener)
    }

    override fun getTitle(content: Any): String {
        return context.getString(R.string.newsfeed_v2_low_income_holders_subheader)
    }

    private fun getItemDimensions(): Pair<Int, Int>{

        // Expects the holder's context to be an Activity, since the display width is read through
        // its window manager.
        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        val deviceWidth = metrics.widthPixels
        val marginRight = NewsfeedV2ScrollableViewHolder.convertFromDpToPx(context, LowIncomeViewHolder.marginRightInDp)
        val maxWidth = NewsfeedV2ScrollableViewHolder.convertFromDpToPx(context, LowIncomeViewHolder.maxWidthInDp)
        val minWidth = NewsfeedV2ScrollableViewHolder.convertFromDpToPx(context, LowIncomeViewHolder.minWidthInDp)

        // The width is the screen width minus the right margin, then bounded between the minimum
        // and maximum widths. The height is that width times 0.9, e.g. a bounded width of 780
        // gives a height of 702.
        val desiredSize = deviceWidth - marginRight

        val boundedSize = NewsfeedV2ScrollableViewHolder.getBoundedValue(desiredSize, minWidth, maxWidth)
        val finalSize = boundedSize.toInt()
        val finalHeight = (boundedSize * LowIncomeViewHolder.widthHeightRatio).toInt()

        return Pair(finalSize, finalHeight)
    }

}
