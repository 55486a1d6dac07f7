/*
 * Requests one page of chat room previews from the v3 API service, using the city subdomain and
 * the API token from userSessionData. The request is subscribed on the IO scheduler so it runs off
 * the main thread, and the caller decides where results are observed.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.ChatRoomPreviewListResponse
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class ChatThreadSelectionRepository(user: User, subdomain: String) : BaseRepository(user, subdomain) {
    fun getChatRoomPreviewList(page: Int, perPage: Int): Observable<ChatRoomPreviewListResponse> {
        return Services.getAPIv3Service(this.subdomain, this.userSessionData.apiToken)
                .getChatRoomPreviewList(page, perPage)
                .subscribeOn(Schedulers.io())
    }
}
