/*
 * Turns a list of needs into cards for a horizontal list. Each created holder is forced to the
 * width passed in and shares the one listener, and each bind hands the need at that position to
 * its holder.
 */
package org.valvolor.app.Activities.NewsfeedV2.Needs

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragmentListener
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFragmentListener
import org.valvolor.app.R

class NeedsAdapter(
    val items: List<Need>,
    val context: Context,
    private val itemWidth: Int,
    val listener: NeedsSectionListener
) : RecyclerView.Adapter<NeedsViewHolder>() {

    /**
     * Joins the card callbacks with the two bottom-sheet listener types, so one object can serve
     * the whole section.
     */
    interface NeedsSectionListener: NeedsViewHolder.NeedsViewHolderListener, MeetNeedFinanciallyFragmentListener, MeetNeedFragmentListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeedsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_holder_newsfeed_v2_needs,
            parent, false
        )
        // The width is set after inflating so every card matches the width the section computed.
        view.layoutParams.width = itemWidth
        return NeedsViewHolder(view, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: NeedsViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
