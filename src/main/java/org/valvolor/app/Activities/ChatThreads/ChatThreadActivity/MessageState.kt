/*
 * Delivery states of a message; view holders style SuggestedMessage and FailedToSend.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

enum class MessageState {
    SuggestedMessage,
    Sending,
    Sent,
    FailedToSend
}
