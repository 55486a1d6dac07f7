/*
 * Shows or hides the footer row, using INVISIBLE so the row keeps its space when hidden.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ChatThreadSelectionLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(shouldShowLoadingIcon: Boolean) {
        itemView.visibility = if (shouldShowLoadingIcon) View.VISIBLE else View.INVISIBLE
    }
}
