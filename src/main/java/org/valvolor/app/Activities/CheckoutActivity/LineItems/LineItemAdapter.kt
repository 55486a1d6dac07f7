/*
 * Binds a list of LineItem rows to a RecyclerView: it inflates one row layout per holder and hands
 * all per-row drawing to LineItemViewHolder.bindLineItem. lightOrDark is passed to every bind;
 * true, the default, gives dark blue text and false gives white.
 */
package org.valvolor.app.Activities.CheckoutActivity.LineItems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R

class LineItemAdapter(var lineItems: List<LineItem>, private val lightOrDark : Boolean = true) : RecyclerView.Adapter<LineItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_checkout_line_item, parent, false)
        // The same view serves as both itemView and containerView, so the holder's synthetic view
        // lookups resolve inside this row.
        return LineItemViewHolder(view, view)
    }

    override fun getItemCount(): Int {
        return lineItems.size
    }

    override fun onBindViewHolder(holder: LineItemViewHolder, position: Int) {
        holder.bindLineItem(lineItems[position], lightOrDark)
    }
}
