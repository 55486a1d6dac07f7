/*
 * Supplies a RecyclerView with one card per BeaconHolder, giving every inflated card the same
 * width and height in pixels, passed in as a pair. Each holder gets the shared listener, so taps
 * on any join label reach the same receiver.
 */
package org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R

class LowIncomeAdapter(var items: List<BeaconHolder>, val context: Context,
                       private val itemDimensions: Pair<Int, Int>,
                       private val viewHolderListener: LowIncomeViewHolder.LowIncomeViewHolderListener) : RecyclerView.Adapter<LowIncomeViewHolder>() {

    /**
     * Adds no members to LowIncomeViewHolderListener, so an implementer can be passed wherever the
     * view-holder listener is expected.
     */
    interface LowIncomeSectionListener: LowIncomeViewHolder.LowIncomeViewHolderListener {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LowIncomeViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_newsfeed_v2_low_income_holders_card, parent, false)

        val itemWidth = itemDimensions.first
        val itemHeight = itemDimensions.second

        // Overrides whatever size the layout file gave the card.
        view.layoutParams.width = itemWidth
        view.layoutParams.height = itemHeight

        return LowIncomeViewHolder(view, viewHolderListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LowIncomeViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
