/*
 * Shows a list of SDOH indicators in a RecyclerView. It inflates one item layout per holder, binds
 * each list entry to it by position, and hands every holder the same click listener.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.valvolor.app.R

/**
 * Recycler View Adapter for the SDOH question indicator list
 *
 */

class SDOHQuestionIndicatorAdapter(
    var indicators:ArrayList<SDOHQuestionIndicator>,
    val listener: SDOHQuestionIndicatorViewHolder.IconSelectedListener
) : RecyclerView.Adapter<SDOHQuestionIndicatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : SDOHQuestionIndicatorViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_lcv_sdoh_indicator, parent, false)
        // The same inflated view serves as both itemView and containerView, so the holder's
        // synthetic view lookups search this item's layout.
        return SDOHQuestionIndicatorViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int = indicators.size

    override fun onBindViewHolder(holder: SDOHQuestionIndicatorViewHolder, position: Int) {
        with(indicators[position]){
            holder.bindData(this)
        }
    }

}
