package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R

/**
 * Adapter positions are shifted by one: position 0 is always the security hint, and content[i]
 * appears at position i + 1.
 */
class ChatThreadAdapter(
    val content: List<AdapterContent>,
    val listener: MessageFromUserViewHolder.MessageViewHolderListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are ContentType.value numbers, which getContentTypeFromViewType maps back to
        // a type.
        return when (getContentTypeFromViewType(viewType)) {
            ContentType.MESSAGE_FROM_USER -> createMessageFromUserViewHolder(parent)
            ContentType.MESSAGE_FROM_HOMELESS -> createMessageFromHomelessViewHolder(parent)
            ContentType.HEADER -> createHeaderViewHolder(parent)
            ContentType.SECURITY -> createSecurityMessageViewHolder(parent)
        }
    }

    private fun createSecurityMessageViewHolder(parent: ViewGroup): MessageHeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_hint_top, parent, false)
        return MessageHeaderViewHolder(view)
    }

    private fun createHeaderViewHolder(parent: ViewGroup): MessageHeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_chat_thread_message_header, parent, false)
        return MessageHeaderViewHolder(view)
    }

    private fun createMessageFromUserViewHolder(parent: ViewGroup): MessageFromUserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_holder_chat_thread_message_from_user,
            parent,
            false
        )
        return MessageFromUserViewHolder(view, listener)
    }

    private fun createMessageFromHomelessViewHolder(parent: ViewGroup): MessageFromBeaconHolderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_holder_chat_thread_message_from_beaconholder,
            parent,
            false
        )
        return MessageFromBeaconHolderViewHolder(view)
    }

    override fun getItemCount() = content.size + 1 //there are n messages + a security hint about sending messages (See getItemViewType)

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ContentType.SECURITY   //there is always a security tip inserted at position 0
            else             -> content[position-1].type //decrement by one since the security tip is offset at position 0
        }.value
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The security hint row has nothing to bind.
        if (position == 0 ) return
        when (content[position-1].type) {
            // The tail check takes the content index (position - 1), not the adapter position.
            ContentType.MESSAGE_FROM_USER ->     (holder as MessageFromUserViewHolder).bind(content[position-1], shouldShowTailOnMessageBubble(position-1))
            ContentType.MESSAGE_FROM_HOMELESS -> (holder as MessageFromBeaconHolderViewHolder).bind(content[position-1], shouldShowTailOnMessageBubble(position-1))
            ContentType.HEADER ->                (holder as MessageHeaderViewHolder).bind(content[position-1])
            else -> {}
        }
    }

    /*
    We determine which message bubbles should have their tail shown with this logic:
        1. If the next message belongs to someone else, then show the tail
        2. If the next message is sent over an hour later, then show the tail
        3. If the next message differs in whether its sender is credited, then show the tail
     */
    private fun shouldShowTailOnMessageBubble(position: Int): Boolean {
        //suggested messages never show a tail
        if (content[position].messageState == MessageState.SuggestedMessage) {
            return false
        }

        if (position == content.size-1)  { return true } //show tails for the last message
        // A change of row type covers a change of sender and also a neighbouring header.
        if (content[position].type != content[position+1].type) { return true }
        // Both rows share a type here, so two adjacent headers have no message and show no tail.
        val message1 = content[position].message ?: return false
        val message2 = content[position+1].message ?: return false
        // 1000 * 60 * 60 = 3,600,000 ms, which is one hour. A gap of exactly one hour does not
        // show a tail.
        if (message2.date.time - message1.date.time > 1000 * 60 * 60) { return true }
        if (message1.shouldCreditSender != message2.shouldCreditSender) { return true }
        return false
    }

    companion object {
        /**
         * These numbers must match each ContentType.value, since getItemViewType returns that
         * value. Any other number throws.
         */
        fun getContentTypeFromViewType(viewType: Int) : ContentType {
            return when (viewType) {
                0 ->    ContentType.MESSAGE_FROM_USER
                1 ->    ContentType.MESSAGE_FROM_HOMELESS
                2 ->    ContentType.HEADER
                3 ->    ContentType.SECURITY
                else -> throw RuntimeException("There was an error in displaying messages")
            }
        }
    }
}
