/*
 * Supplies the beacon-holder side of a chat message: its body and timestamp views, and its bubble
 * drawables with and without a tail, as declared by MessageViewHolder.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class MessageFromBeaconHolderViewHolder(itemView: View): MessageViewHolder(itemView) {

    /**
     * Each access runs findViewById again, because these getters do not cache the view.
     */
    override val messageLabel: TextView get() = containerView.findViewById<TextViewWithTypeface>(R.id.beaconholderMessageBody)
    override val dateLabel: TextView get() = containerView.findViewById<TextViewWithTypeface>(R.id.beaconholderMessageTimestamp)
    /**
     * The !! throws if getDrawable returns null for the resource.
     */
    override val messageWithTailDrawable: Drawable get() =
        context.getDrawable(R.drawable.chat_thread_message_bubble_with_tail_beaconholder)!!
    override val messageWithoutTailDrawable: Drawable get() =
        context.getDrawable(R.drawable.chat_thread_message_bubble_beaconholder)!!

}
