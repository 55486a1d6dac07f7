package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers

import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.api.Models.ChatRoomThread
import org.valvolor.api.Models.EncouragementsWrapper
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class ChatThreadViewModel(
    user: User,
    private val repository: ChatThreadRepository,
    private val chatRoomRecipient: ChatRoomRecipient
): BaseViewModel(user) {

    val chatRoomThread: MutableLiveData<ChatRoomThread?> = MutableLiveData(null)

    override fun loadData() {
        // The recipient's id is used as the chat room id.
        loadChatRoomThread(chatRoomRecipient.id)
    }

    /**
     * This calls a function in the repository layer to get raw chat thread data.
     */
    private fun loadChatRoomThread(chatRoomId: Int) {
        // Loading is cleared on both success and error, so the indicator cannot stay on after a
        // failed fetch.
        setLoading(true)
        // The subscription is kept in disposables so it can be disposed together with the rest.
        disposables.add(
            repository.getChatRoomThread(chatRoomId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    chatRoomThread.value = it
                    setLoading(false)
                }, {
                    handleError(it)
                    setLoading(false)
                })
        )
    }

    /**
     * This calls a function in the repository layer to send a message to a beacon holder for an existing thread.
     */
    fun sendMessage(
        beaconId: String,
        message: String,
        shouldCreditUser: Boolean,
        onSuccess: (EncouragementsWrapper) -> Unit = {},
        onError: (Throwable) -> Unit = {}

    ) {
        // Sending does not change the loading state; results come back on the main thread.
        disposables.add(
            repository.sendMessage(beaconId, message, shouldCreditUser)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                }, {
                    // On failure the shared handleError always runs first, then the caller's
                    // onError.
                    handleError(it)
                    onError(it)
                })
        )
    }

    /**
     * This calls a function in the repository layer to send a message to a beacon holder for a specific need.
     */
    fun sendMessageWithNeed(
        message: String,
        shouldCreditUser: Boolean,
        needId: Int,
        homelessId: Int,
        onSuccess: (EncouragementsWrapper) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        disposables.add(
            repository.sendMessageWithNeed(message, shouldCreditUser, needId, homelessId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                }, {
                    handleError(it)
                    onError(it)
                })
        )
    }

}
