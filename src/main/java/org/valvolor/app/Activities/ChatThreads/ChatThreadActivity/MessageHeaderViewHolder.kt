/*
 * Binds a section header row by writing the content's headerTitle into its label; it throws if
 * headerTitle is null.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class MessageHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    fun bind(adapterContent: AdapterContent) {
        containerView.findViewById<TextViewWithTypeface>(R.id.messageHeader).text = adapterContent.headerTitle!!
    }
}
