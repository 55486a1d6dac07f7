/*
 * Shared base for message rows. Subclasses supply the body and time labels and the two bubble
 * drawables, and bind fills them from the content's message. MessageFromUserViewHolder calls this
 * bind first and then layers its own styling on top.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.ChatRoomMessage

abstract class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    companion object {
        /**
         * One formatter is shared by all holders. In an English locale, five past two in the
         * afternoon formats as 2:05 pm and is upper-cased to 2:05 PM.
         */
        private val TIME_FORMAT = SimpleDateFormat("h:mm a")

        private fun getTime(date: Date): String {
            return TIME_FORMAT.format(date).toString().toUpperCase()
        }
    }

    override val containerView: View
        get() = itemView

    val context: Context
        get() = itemView.context

    abstract val messageLabel: TextView
    abstract val dateLabel: TextView

    abstract val messageWithTailDrawable: Drawable
    abstract val messageWithoutTailDrawable: Drawable

    open fun bind(adapterContent: AdapterContent, shouldShowTailOnMessageBubble: Boolean) {

        val message: ChatRoomMessage = adapterContent.message!!
        messageLabel.text = message.message

        // Only a tailed bubble shows its time; untailed bubbles hide the date label and use the
        // plain drawable.
        if (shouldShowTailOnMessageBubble) {
            dateLabel.text = getTime(message.date)
            dateLabel.visibility = View.VISIBLE
            messageLabel.background = messageWithTailDrawable
        } else {
            dateLabel.visibility = View.GONE
            messageLabel.background = messageWithoutTailDrawable
        }
    }
}
