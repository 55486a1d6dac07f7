/*
 * Loads chat-room previews page by page, ten per request, and publishes each non-empty page
 * through LiveData. The page counter advances from the page number the server reports, so the next
 * call asks for the following page. hasMoreData becomes false on an empty page. reloadData resets
 * both values before fetching page one.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers

import org.valvolor.api.Models.ChatRoomPreviewListResponse
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class ChatThreadSelectionViewModel(user: User, private val repository: ChatThreadSelectionRepository) : BaseViewModel(user) {
    private var page: Int = 1
    var hasMoreData: Boolean = true
    val chatRoomPreviews: MutableLiveData<ChatRoomPreviewListResponse> = MutableLiveData()

    override fun loadData() {
        loadChatThreadPreviewList(page)
    }

    fun reloadData() {
        page = 1
        hasMoreData = true
        loadData()
    }

    fun loadNextPage() {
        loadChatThreadPreviewList(page)
    }

    private fun loadChatThreadPreviewList(page: Int) {
        setLoading(true)

        val disposable = repository.getChatRoomPreviewList(page, 10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null or empty list marks the end. chatRoomPreviews keeps its previous
                    // value, so observers are not notified again.
                    if (it.encouragementChatRooms.isNullOrEmpty()) {
                        hasMoreData = false
                    } else {
                        chatRoomPreviews.value = it
                    }
                    // This step runs even for an empty page. For example, a response for page 2
                    // sets the next request to page 3.
                    this.page = it.page + 1
                    setLoading(false)
                }, {
                    handleError(it)
                    setLoading(false)
                })
        // Kept in the inherited disposables collection with the view model's other subscriptions.
        disposables.add(disposable)
    }
}
