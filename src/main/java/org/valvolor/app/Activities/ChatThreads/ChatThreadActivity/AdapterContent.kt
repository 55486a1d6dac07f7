/*
 * Wraps each row of the chat thread list: either a message with its display type and state, or a
 * header that carries only a title. The companion factories fill these fields in step, taking the
 * row type from the sender for real messages and fixing it for suggested and header rows.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import org.valvolor.api.Models.ChatRoomMessage
import org.valvolor.api.Models.ChatRoomParticipantType

data class AdapterContent(
    val type: ContentType,
    val message: ChatRoomMessage?,
    var messageState: MessageState?,
    val headerTitle: String?
) {
     companion object {
         fun createContentType(message: ChatRoomMessage, messageState: MessageState) : AdapterContent {
             // This when is used as a value, so it must cover every sender type; a new participant
             // type has to be mapped here.
             val type = when (message.senderType) {
                 ChatRoomParticipantType.UserParticipant -> ContentType.MESSAGE_FROM_USER
                 ChatRoomParticipantType.HomelessParticipant -> ContentType.MESSAGE_FROM_HOMELESS
             }
             return AdapterContent(
                 type,
                 message,
                 messageState,
                 null
             )
        }
        fun createSuggestedMessage(message: String) : AdapterContent {
            val chatRoomMessage = ChatRoomMessage.createMessageFromUser(message, true, -1, -1)
            // A suggested message is always shown as a user message marked SuggestedMessage, with
            // no header title.
            return AdapterContent(
                ContentType.MESSAGE_FROM_USER,
                chatRoomMessage,
                MessageState.SuggestedMessage,
                null
            )
        }
        fun createHeaderType(title: String) : AdapterContent {
            // Header rows hold no message or state, so code reading message or messageState must
            // handle null for them.
            return AdapterContent(
                ContentType.HEADER,
                null,
                null,
                title
            )
        }
    }

}
