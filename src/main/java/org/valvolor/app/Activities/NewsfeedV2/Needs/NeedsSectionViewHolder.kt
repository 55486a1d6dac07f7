/*
 * Builds the needs section of the newsfeed. The scrollable parent asks it for a title and an
 * adapter, and it answers with a needs adapter whose card width comes from the screen width.
 */
package org.valvolor.app.Activities.NewsfeedV2.Needs

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.NewsfeedV2.Needs.NeedsAdapter.NeedsSectionListener
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class NeedsSectionViewHolder(itemView: View, private val listener: NeedsSectionListener): NewsfeedV2ScrollableViewHolder(itemView) {

    override fun getAdapter(content: Any): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        // The content must be a List<Need>. The cast is unchecked, so a list of another element
        // type fails only when its items are read.
        return NeedsAdapter(content as List<Need>, context, getItemWidth(), listener)
    }

    override fun getTitle(content: Any): String {
        return context.getString(R.string.newsfeed_v2_needs_subheader)
    }

    private fun getItemWidth(): Int {
        val displayMetrics = DisplayMetrics()
        // The holder's context must be an Activity; any other context throws ClassCastException
        // here.
        val windowService = (context as Activity).windowManager
        windowService.defaultDisplay.getMetrics(displayMetrics)
        val screenWidthInPx = displayMetrics.widthPixels

        var itemWidthInPx = screenWidthInPx - convertFromDpToPx(context, NeedsViewHolder.MARGIN_RIGHT_IN_DP)
        // The margin-reduced width is passed to getBoundedValue together with the card's minimum
        // and maximum widths from NeedsViewHolder, all converted to pixels.
        itemWidthInPx =
            getBoundedValue(itemWidthInPx, convertFromDpToPx(context, NeedsViewHolder.MIN_WIDHT_IN_DP), convertFromDpToPx(context, NeedsViewHolder.MAX_WIDHT_IN_DP))
        return itemWidthInPx.toInt()
    }
}
