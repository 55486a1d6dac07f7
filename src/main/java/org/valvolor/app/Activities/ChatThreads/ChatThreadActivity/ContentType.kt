package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

/**
 * Enum used to specify the type of content (along with the viewtype) in the RecyclerView.
 */
enum class ContentType(val value: Int) {
    /**
     * These values serve as RecyclerView view types, so they must stay distinct.
     */
    MESSAGE_FROM_USER(0),
    MESSAGE_FROM_HOMELESS(1),
    HEADER(2),
    SECURITY(3)
}
