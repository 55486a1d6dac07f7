/*
 * A base RecyclerView adapter that shows rows of Content as three kinds of holder: content rows
 * inflated from the subclass's layout, a header icon row and a loading icon row. Subclasses supply
 * the rows, the last-row test and whether any content exists. The adapter maps each row's ItemType
 * to a view type, then creates the matching holder and binds it. The context field is filled in
 * whenever a holder is created, so binding depends on creation having run first.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.R

abstract class DotConnectorsAdapter<HolderType: DotConnectorsViewHolderContent<ContentType>, ContentType>(private val contentLayout: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the parent's context, because bind receives no parent to read it from.
     */
    lateinit var context: Context

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // ofValue has to reverse the value that getItemViewType returns, or this picks the wrong
        // kind of holder.
        val enum = ItemType.ofValue(viewType)

        val layoutView: RecyclerView.ViewHolder = when (enum) {
            ItemType.CONTENT -> createContentViewHolder(parent)
            ItemType.HEADER_ICON -> createHeaderViewHolder(parent)
            ItemType.LOADING_ICON -> createLoadingViewHolder(parent)
        }

        return layoutView
    }

    private fun createContentViewHolder(parent: ViewGroup): DotConnectorsViewHolderContent<ContentType> {
        val view = LayoutInflater.from(parent.context).inflate(contentLayout, parent, false)
        context = view.context
        return createHolder(itemView = view)
    }

    private fun createHeaderViewHolder(parent: ViewGroup): DotConnectorsViewHolderHeader {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_giving_history_dot_connectors_icon, parent, false)
        context = view.context
        return createHolderForHeader(itemView = view)
    }

    /**
     * Subclasses may override this to return a header holder with extra behaviour.
     */
    open protected fun createHolderForHeader(itemView: View) :DotConnectorsViewHolderHeader {
        return DotConnectorsViewHolderHeader(itemView = itemView)
    }

    private fun createLoadingViewHolder(parent: ViewGroup): DotConnectorsViewHolderLoadingIcon {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_giving_history_loading_icon, parent, false)
        context = view.context
        return DotConnectorsViewHolderLoadingIcon(itemView = view)
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = getItem(position)
        val enum = content.type

        when (enum) {
            // The cast relies on RecyclerView pairing this holder with a view type from the same
            // ItemType. A CONTENT row whose content is null throws here.
            ItemType.CONTENT -> (holder as DotConnectorsViewHolderContent<ContentType>).bind(context, content.content!!, isItemLast(position))
            // The header's line shows only when the subclass reports that there is content.
            ItemType.HEADER_ICON -> (holder as DotConnectorsViewHolderHeader).bind(context, adapterHasContent())
            ItemType.LOADING_ICON -> (holder as DotConnectorsViewHolderLoadingIcon).bind(context)
        }

    }

    protected abstract fun createHolder(itemView: View): DotConnectorsViewHolderContent<ContentType>

    protected abstract fun getItem(index: Int): Content<ContentType>

    protected abstract fun isItemLast(position: Int): Boolean

    protected abstract fun adapterHasContent(): Boolean

    override fun getItemViewType(position: Int): Int {
        // The enum's value is used directly as RecyclerView's view type, so each ItemType needs a
        // distinct value.
        return getItem(position).type.value
    }

}
