/*
 * Draws the chat previews followed by one extra footer row that holds a loading indicator.
 * Positions below the list size are content rows and the last position is the footer. The adapter
 * keeps the list it was given without copying it, so whoever changes that list must call a notify
 * method afterwards.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.ChatRoomPreview
import org.valvolor.app.R

class ChatThreadSelectionAdapter(val chatRoomPreviewList: List<ChatRoomPreview>, val listener: ChatThreadSelectionViewHolder.ChatThreadSelectionViewHolderListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    companion object {
        private const val CONTENT_VIEW_TYPE = 0
        private const val LOADING_VIEW_TYPE = 1
    }
    
    /**
     * The footer sits at the position equal to the list size: with 12 previews it is position 12.
     * Changing this flag rebinds that row so its visibility updates.
     */
    var showLoadingIcon: Boolean = false
        set(value) {
            field = value
            notifyItemChanged(chatRoomPreviewList.size)
        }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        
        return if (viewType == CONTENT_VIEW_TYPE) {
            val view = inflater.inflate(R.layout.view_holder_chat_thread_selection_item, parent, false)
            ChatThreadSelectionViewHolder(view, listener)
        } else {
            val view = inflater.inflate(R.layout.view_holder_giving_history_loading_icon, parent, false)
            ChatThreadSelectionLoadingViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < chatRoomPreviewList.size) {
            CONTENT_VIEW_TYPE
        } else {
            LOADING_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the footer, so an empty list still shows one row.
        return chatRoomPreviewList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < chatRoomPreviewList.size) {
            (holder as ChatThreadSelectionViewHolder).bind(chatRoomPreviewList[position])
        } else {
            (holder as ChatThreadSelectionLoadingViewHolder).bind(showLoadingIcon)
        }
    }
}
