/*
 * Binds one outgoing message row. It first runs the shared text, time and bubble setup from
 * MessageViewHolder, then sets the anonymity marker, the failure indicator and the
 * suggested-message bubble, and wires taps back to the listener. The listener only hears about
 * taps that match the row's state, so the adapter decides what each tap leads to.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class MessageFromUserViewHolder(itemView: View, private val listener: MessageViewHolderListener) : MessageViewHolder(itemView) {

    /**
     * Callbacks to the code that owns the list; the holder itself never changes any message state.
     */
    interface MessageViewHolderListener {
        fun failureIconClicked(adapterPosition: Int)
        fun suggestedMessageClicked(message: String)
    }

    override val messageLabel: TextView
        get() = containerView.findViewById<TextViewWithTypeface>(R.id.userMessageBody)
    override val dateLabel: TextView
        get() = containerView.findViewById<TextViewWithTypeface>(R.id.userMessageTimestamp)
    override val messageWithTailDrawable: Drawable
        get() = context.getDrawable(R.drawable.chat_thread_message_bubble_with_tail_user)!!
    override val messageWithoutTailDrawable: Drawable
        get() = context.getDrawable(R.drawable.chat_thread_message_bubble_user)!!

    override fun bind(adapterContent: AdapterContent, shouldShowTailOnMessageBubble: Boolean) {
        super.bind(adapterContent, shouldShowTailOnMessageBubble)

        // The anonymity marker appears only on a tailed bubble whose sender is not credited. For
        // example, tail true with shouldCreditSender false shows it, while any untailed bubble
        // hides it. This throws if the content has no message.
        if (shouldShowTailOnMessageBubble && !adapterContent.message!!.shouldCreditSender) {
            containerView.findViewById<IconTextView>(R.id.userMessageAnonymousIcon).visibility = View.VISIBLE
            containerView.findViewById<TextViewWithTypeface>(R.id.userMessageAnonymousLabel).visibility = View.VISIBLE

        } else {
            containerView.findViewById<IconTextView>(R.id.userMessageAnonymousIcon).visibility = View.GONE
            containerView.findViewById<TextViewWithTypeface>(R.id.userMessageAnonymousLabel).visibility = View.GONE
        }

        // Each branch sets the indicator's visibility and stops spinning explicitly, because a
        // recycled holder may still carry settings from a failed row.
        when (adapterContent.messageState) {

            MessageState.FailedToSend -> {
                containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).visibility = View.VISIBLE
                containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).text = "exclamation-circle"
                containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).setTextColor(context.resources.getColor(R.color.red))
                containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).stopSpinning()
            }

            else -> {
                containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).visibility = View.GONE
                containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).stopSpinning()
            }
        }

        // This runs after super.bind, so for suggestions this background replaces the tailed or
        // plain bubble chosen there.
        if (adapterContent.messageState == MessageState.SuggestedMessage) {
            messageLabel.background = context.getDrawable(R.drawable.chat_thread_message_bubble_suggested_message)
        }

        // At tap time the click handler checks the bound content's state and reports the current
        // adapterPosition, so only failed messages reach the failure callback.
        containerView.findViewById<IconTextView>(R.id.userMessageStateIndicator).setOnClickListener {
            when (adapterContent.messageState) {
                MessageState.FailedToSend -> {
                    listener.failureIconClicked(adapterPosition)
                }
                else -> {
                    // do nothing
                }
            }
        }

        // A tap on the body forwards the message text only for suggestions; other states ignore
        // it.
        containerView.findViewById<TextViewWithTypeface>(R.id.userMessageBody).setOnClickListener {
            when (adapterContent.messageState) {
                MessageState.SuggestedMessage -> {
                    listener.suggestedMessageClicked(adapterContent.message!!.message)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }
}
