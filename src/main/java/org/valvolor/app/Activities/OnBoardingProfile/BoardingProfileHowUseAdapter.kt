/*
 * Shows a fixed count of ten rows, each inflated from the how-donation-use row layout; the inner
 * Holder looks up the title and subtitle views once per inflated row rather than on every bind.
 */
package org.valvolor.app.Activities.OnBoardingProfile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.R

class BoardingProfileHowUseAdapter(val context: Context) :
    RecyclerView.Adapter<BoardingProfileHowUseAdapter.Holder>() {

    /**
     * Lazy, so the inflater is created on the first onCreateViewHolder call rather than at
     * construction.
     */
    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(mInflater.inflate(R.layout.item_how_donation_use_row, parent, false))
    }

    override fun getItemCount(): Int = 10
    override fun onBindViewHolder(holder: Holder, position: Int) {
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        val textViewSubTitle: TextView = itemView.findViewById(R.id.textViewSubTitle)
    }
}
