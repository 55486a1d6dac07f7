/*
 * Binds one chat-room preview into a list row: it loads the recipient's photo with a placeholder
 * on error, fills in the name, the last message text and a formatted time, and shows or hides an
 * unread dot. A click on the row passes the recipient to the listener given at construction. Time
 * formatting lives in the companion so it can be called without a holder. It shows clock time for
 * today, "Yesterday" for the previous calendar day, and a full date otherwise.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.ChatRoomMessage
import org.valvolor.api.Models.ChatRoomParticipantType
import org.valvolor.api.Models.ChatRoomPreview
import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class ChatThreadSelectionViewHolder(itemView: View, var listener: ChatThreadSelectionViewHolderListener) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    override val containerView: View
        get() = itemView

    interface ChatThreadSelectionViewHolderListener {
        fun chatThreadClicked(recipient: ChatRoomRecipient)
    }

    private val context: Context
        get() = itemView.context

    fun bind(content: ChatRoomPreview) {
        Glide.with(context).load(content.recipient.mobilePhoto)
                .error(R.drawable.bh_placeholder_profile).into(containerView.findViewById<CircleImageView>(R.id.chatThreadItemProfileImage))

        containerView.findViewById<TextViewWithTypeface>(R.id.chatThreadItemProfileName).text = content.recipient.name
        containerView.findViewById<TextViewWithTypeface>(R.id.chatThreadItemLastSentTime).text = getTimeFormatted(content.lastMessage.date)
        containerView.findViewById<TextViewWithTypeface>(R.id.chatThreadItemLastSentMessage).text = content.lastMessage.message

        // INVISIBLE rather than GONE keeps the dot's space reserved, so rows line up whether or
        // not the dot shows.
        containerView.findViewById<View>(R.id.chatThreadItemReadIndicator).visibility = if (shouldShowReadIndicator(content.lastMessage)) View.VISIBLE else View.INVISIBLE

        // The click listener is set again on each bind, so a recycled row reports the recipient it
        // currently shows rather than an earlier one.
        itemView.setOnClickListener{
            listener.chatThreadClicked(content.recipient)
        }
    }

    private fun shouldShowReadIndicator(message: ChatRoomMessage) : Boolean {
        // The dot shows only when the last message is unread and its recipient type is
        // UserParticipant.
        return !message.read && message.recipientType == ChatRoomParticipantType.UserParticipant
    }

    companion object {
        /**
         * Both formats use the device's default locale and time zone; "H:mm" gives 24-hour time
         * without a leading zero, such as 9:05 or 14:30.
         */
        private val SAME_DAY_FORMAT = SimpleDateFormat("H:mm")
        private val DIFFERENT_DAY_FORMAT = SimpleDateFormat("MM/dd/yyyy")

        fun getTimeFormatted(date: Date): String {
            val now = Date()
            return if (isSameDay(now, date)) {
                SAME_DAY_FORMAT.format(date)
            } else if (isOneDayBefore(now, date)) {
                "Yesterday"
            } else {
                DIFFERENT_DAY_FORMAT.format(date)
            }
        }

        private fun isSameDay(date1: Date, date2: Date): Boolean {
            // Uses Date's year, month and day-of-month getters, which read the calendar fields in
            // the local time zone, so the time of day is ignored.
            return date1.year == date2.year && date1.month == date2.month && date1.date == date2.date
        }

        /**
         * Adds one calendar day to date2 and checks whether the result lands on date1's day. For
         * example, a message on the 3rd at 23:50 becomes the 4th at 23:50, which matches a "now"
         * on the 4th, so the row shows "Yesterday".
         */
        private fun isOneDayBefore(date1: Date, date2: Date): Boolean {
            val calendar = Calendar.getInstance()
            calendar.time = date2
            calendar.add(Calendar.DATE, 1)
            return isSameDay(date1, calendar.time)
        }
    }
}
